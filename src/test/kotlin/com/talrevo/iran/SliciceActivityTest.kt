/*
 * Checks the thumbnail grid from start to finish. The grid is opened with the intent the menu
 * starts, and its table holds four thumbnails a row. A thumbnail click starts the sign viewer at
 * its index and saves that index.
 */
package com.talrevo.iran

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SliciceActivityTest {

    @After
    fun posle() = ocisti()

    /**
     * Follows the layout's nesting from the content root to a ScrollView and its TableLayout; any
     * change in that nesting breaks this chain of casts.
     */
    private fun tabela(activity: SliciceActivity): TableLayout {
        val koren = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        return (koren.getChildAt(0) as ScrollView).getChildAt(0) as TableLayout
    }

    // The grid opens from the menu and a thumbnail opens the viewer at that sign.
    @Test
    fun sliciceOtvarajuZnak() {
        val meni = pokreni<UvodActivity>().get()
        meni.klikni(R.id.pregledajZnakove)
        val namera = shadowOf(meni).nextStartedActivity
        val activity = pokreni<SliciceActivity>(namera).get()

        val tabela = tabela(activity)
        val slike = niz(R.array.slike)
        // Integer division, so a partial last row would not be counted here.
        assertEquals(slike.size / 4, tabela.childCount)
        // Row 1, column 1 is index 1 * 4 + 1 = 5.
        val slicica = (tabela.getChildAt(1) as TableRow).getChildAt(1) as ImageView
        assertEquals(app.resources.getIdentifier("maliznak" + slike[5], "drawable", app.packageName), slikaOd(slicica))
        slicica.performClick()
        val znak = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, znak.component!!.className)
        assertEquals(5, znak.getIntExtra("key", -1))
        assertEquals(5, prefs().getInt("BilaJeSlika", -1))

        activity.klikni(R.id.home)
        assertTrue(activity.isFinishing)
    }
}
