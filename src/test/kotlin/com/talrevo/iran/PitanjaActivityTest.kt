/*
 * Plays the second quiz, which shows a sign's name and four pictures to pick from. Tests store its
 * length under "MinutaPitanja" and start it. They answer by comparing drawable resource ids with
 * the picture that the shown name maps to, then let Robolectric's clock run the delays and the
 * countdown. They check that this quiz keeps its length and record apart from the first quiz's
 * "Minuta" and "Rekord", that six minutes gives sudden death, and that back asks before leaving.
 */
package com.talrevo.iran

import android.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// The app's own classes read System.currentTimeMillis() from Robolectric's clock, as play time.
@Config(instrumentedPackages = ["com.talrevo.iran"])
@RunWith(RobolectricTestRunner::class)
class PitanjaActivityTest {

    /**
     * The four picture fields, in the order they are searched for an answer.
     */
    private val polja = listOf(R.id.poljeA, R.id.poljeB, R.id.poljeC, R.id.poljeD)

    @After
    fun posle() = ocisti()

    /**
     * Stores the quiz length before starting, since the activity reads it at start.
     */
    private fun kviz(minuta: Int): PitanjaActivity {
        prefs().edit().putInt("MinutaPitanja", minuta).apply()
        return pokreni<PitanjaActivity>().get()
    }

    /** The field that shows the named sign. Robolectric's ViewAnimator shadow keeps its own
     *  displayed index, so the view the last setText filled is the real getNextView(). */
    private fun odgovori(activity: PitanjaActivity, tacno: Boolean) {
        val ime = (activity.findViewById<TextSwitcher>(R.id.opisZnaka).nextView as TextView).text.toString()
        // The name's index in the names array gives the picture name at the same index in the
        // pictures array, and znak turns that name into a drawable id; the two arrays have to stay
        // in step.
        val tacnaSlika = znak(niz(R.array.slike)[niz(R.array.odgovoriTacni).indexOf(ime)])
        polja.map { activity.findViewById<ImageView>(it) }
                .first { (slikaOd(it) == tacnaSlika) == tacno }
                .performClick()
        // The looper runs past the pause before the next question, longer after a miss, so the
        // next call sees the new name.
        idle(if (tacno) 1100 else 2100)
    }

    // Quiz 2 counts, times out and keeps its own record.
    @Test
    fun kviz2BrojiIImaSvojRekord() {
        // A first-quiz record is set beforehand to show that this quiz leaves it alone.
        prefs().edit().putInt("Rekord", 500).apply()
        val activity = kviz(1)
        // The four fields show four different pictures.
        assertEquals(4, polja.map { slikaOd(activity.findViewById(it)) }.toSet().size)
        odgovori(activity, true)
        odgovori(activity, false)
        assertEquals("1", activity.tekst(R.id.tacniView))
        assertEquals("1", activity.tekst(R.id.greskeView))
        // 60 s of quiz plus a margin. One hit and one miss in one minute give (2 - 1) * 100 / 1 =
        // 100.
        idle(62_000)
        assertEquals(app.getString(R.string.UkupnoPoena, 100), activity.tekst(R.id.brojPoenaView))
        assertEquals(100, prefs().getInt("RekordPitanja", 0))
        assertEquals(app.getString(R.string.Rekord) + 100, activity.title)
        assertEquals(500, prefs().getInt("Rekord", 0))

        // Tapping the score offers to reset this quiz's record; confirming sets it to 0 and leaves
        // "Rekord" at 500.
        activity.klikni(R.id.brojPoenaView)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, prefs().getInt("RekordPitanja", -1))
        assertEquals(app.getString(R.string.Rekord) + 0, activity.title)
        assertEquals(500, prefs().getInt("Rekord", 0))
    }

    @Test
    fun menijBiraSvojeVreme() {
        prefs().edit().putInt("Minuta", 2).apply()
        val activity = kviz(2)
        shadowOf(activity).clickMenuItem(R.id.counter)
        // Item 0 stands for one minute, and only this quiz's length changes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idle()
        assertEquals(1, prefs().getInt("MinutaPitanja", 0))
        assertEquals(2, prefs().getInt("Minuta", 0))
    }

    @Test
    fun naglaSmrtPrvaGreskaZavrsava() {
        // Six minutes selects sudden death: one miss ends the quiz at once, with a score between 1
        // and 150 for the single hit.
        var activity = kviz(6)
        odgovori(activity, true)
        odgovori(activity, false)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rezultatiView).visibility)
        assertTrue(activity.poeni() in 1..150)

        // Time running out after several hits ends the quiz once, with one toast, and its play
        // time counts: 9 hits over at least 8.8 + 7 s cost 316 or more of 1350.
        activity = kviz(6)
        repeat(9) { odgovori(activity, true) }
        val pre = ShadowToast.shownToastCount()
        idle(5000)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rezultatiView).visibility)
        idle(5000)
        assertEquals(pre + 1, ShadowToast.shownToastCount())
        val poeni = activity.poeni()
        assertTrue("$poeni", poeni in 1001..1034)
    }

    @Test
    fun nazadPitaPreIzlaska() {
        val activity = kviz(2)
        // Back asks with the progressLost message, and YES finishes the activity.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.progressLost), dialog.findViewById<TextView>(R.id.textMessage).text.toString())
        dialog.findViewById<View>(R.id.ButtonYES).performClick()
        assertTrue(activity.isFinishing)
    }
}
