/*
 * Drives the sign viewer through Robolectric with synthetic touches. Each test starts it at a sign
 * index passed as the "key" extra, then feeds down, move and up events or arrow presses. It runs
 * the main looper through the delays the viewer waits on. The shown sign is read by matching the
 * description text against the names array. The "Regija" preference decides the swipe direction,
 * so tests that need left to right set it before starting, and ocisti runs after each test because
 * some state is static.
 */
package com.talrevo.iran

import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val imena = niz(R.array.odgovoriTacni)

    @After
    fun posle() = ocisti()

    /**
     * Builds and resumes the viewer through pokreni; the returned controller lets a test pause,
     * destroy or recreate it.
     */
    private fun znak(key: Int) = pokreni<MainActivity>(Intent(app, MainActivity::class.java).putExtra("key", key))

    /**
     * A gesture from (500, 500) by (dx, dy); zero offsets make a tap. The looper runs afterwards,
     * so anything the viewer posted has run before the caller checks.
     */
    private fun prevuci(activity: MainActivity, dx: Float, dy: Float) {
        activity.onTouchEvent(dodir(MotionEvent.ACTION_DOWN, 500f, 500f))
        activity.onTouchEvent(dodir(MotionEvent.ACTION_MOVE, 500f + dx, 500f + dy))
        activity.onTouchEvent(dodir(MotionEvent.ACTION_UP, 500f + dx, 500f + dy))
        idle()
    }

    /**
     * Gives -1 when the description holds more than the bare name, as it does while details are
     * shown.
     */
    private fun prikazan(activity: MainActivity) = imena.indexOf(activity.tekst(R.id.opisZnaka))

    // Swiping steps through the signs and wraps at both ends; Persian (fa-rIR) is right to left.
    @Test
    fun prevlacenjeKruzi() {
        prefs().edit().putString("Regija", "et-rEE").apply()
        // Worked case: a left swipe from the last index wraps to 0, and two right swipes go from 0
        // to the last index and then to the one before it.
        val activity = znak(imena.size - 1).get()
        assertEquals(imena.size - 1, prikazan(activity))
        prevuci(activity, -100f, 0f)
        assertEquals(0, prikazan(activity))
        prevuci(activity, 100f, 0f)
        prevuci(activity, 100f, 0f)
        assertEquals(imena.size - 2, prikazan(activity))
    }

    @Test
    fun desnoNaLevoJeOgledalo() {
        // No region is saved here, and a left swipe from index 0 is expected to land on the last
        // sign, the mirror of the left-to-right case.
        val activity = znak(0).get()
        prevuci(activity, -100f, 0f)
        assertEquals(imena.size - 1, prikazan(activity))
    }

    @Test
    fun strelicaKoracaIPonavljaDokJeDrzana() {
        prefs().edit().putString("Regija", "et-rEE").apply()
        val activity = znak(0).get()
        val desno = activity.findViewById<View>(R.id.desno)
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // A press steps at once, from 0 to 1, without vibrating. Holding for 1000 ms steps again
        // with vibration, and each further 250 ms steps once more.
        desno.dispatchTouchEvent(dodir(MotionEvent.ACTION_DOWN, 0f, 0f))
        assertEquals(1, prikazan(activity))
        assertFalse(vibrator.isVibrating)
        idle(1000)
        assertEquals(2, prikazan(activity))
        assertTrue(vibrator.isVibrating)
        idle(250)
        assertEquals(3, prikazan(activity))
        // After release, a further second passes with no step.
        desno.dispatchTouchEvent(dodir(MotionEvent.ACTION_UP, 0f, 0f))
        idle(1000)
        assertEquals(3, prikazan(activity))
        val levo = activity.findViewById<View>(R.id.levo)
        levo.dispatchTouchEvent(dodir(MotionEvent.ACTION_DOWN, 0f, 0f))
        assertEquals(2, prikazan(activity))
        // A hold that the system cancels, as when the interstitial covers the screen, stops too.
        levo.dispatchTouchEvent(dodir(MotionEvent.ACTION_CANCEL, 0f, 0f))
        idle(2000)
        assertEquals(2, prikazan(activity))
    }

    @Test
    fun dodirPokazujeOpisSamoGdeGaIma() {
        prefs().edit().putString("Regija", "et-rEE").apply()
        var activity = znak(2).get()
        // In et-rEE the first tap appends a blank line and that sign's detail, and the second tap
        // takes them away.
        prevuci(activity, 0f, 0f)
        assertEquals(imena[2] + "\n\n" + niz(R.array.detalji)[2], activity.tekst(R.id.opisZnaka))
        prevuci(activity, 0f, 0f)
        assertEquals(imena[2], activity.tekst(R.id.opisZnaka))

        prefs().edit().putString("Regija", "fa-rIR").apply()
        activity = znak(2).get()
        // In fa-rIR the same tap leaves the name alone.
        prevuci(activity, 0f, 0f)
        assertEquals(imena[2], activity.tekst(R.id.opisZnaka))
    }

    @Test
    fun prevlacenjeNagoreIliKucaZatvaraju() {
        var activity = znak(0).get()
        // An upward swipe of 100 px closes the viewer.
        prevuci(activity, 0f, -100f)
        assertTrue(activity.isFinishing)
        activity = znak(0).get()
        activity.klikni(R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun streliceTrepcuPosleSestSekundi() {
        val activity = znak(0).get()
        val strelice = activity.findViewById<View>(R.id.StreliceProvidne)
        // The arrow hint stays hidden through 5 s and is shown by 6.2 s; a tap hides it again.
        idle(5000)
        assertEquals(View.GONE, strelice.visibility)
        idle(1200)
        assertEquals(View.VISIBLE, strelice.visibility)
        prevuci(activity, 0f, 0f)
        assertEquals(View.GONE, strelice.visibility)
        // A closed screen blinks no more.
        val controller = znak(0).pause().stop().destroy()
        idle(6200)
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.StreliceProvidne).visibility)
    }

    @Test
    fun znakPrezivljavaRotaciju() {
        val controller = znak(3)
        prevuci(controller.get(), -100f, 0f)
        val pre = prikazan(controller.get())
        assertNotEquals(3, pre)
        // Recreation stands for rotation; the looper runs so the new instance has settled before
        // the shown sign is compared.
        controller.recreate()
        idle()
        assertEquals(pre, prikazan(controller.get()))
    }
}
