/*
 * Plays the first quiz, which shows a sign and three named answers, through Robolectric with the
 * app's clock instrumented. Tests set the length under "Minuta", answer by picking the option
 * whose text is in the names array, and run the looper through the answer delays and the
 * countdown. They check counting, the score and its record, that no sign repeats, and sudden death
 * at six minutes. They also cover the back dialog, the time menu, vibration, and the achievements
 * and leaderboard reported at the end.
 */
package com.talrevo.iran

import android.app.AlertDialog
import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.games.Games
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class TestActivityTest {

    /**
     * A getter, so the array is read from resources on each use.
     */
    private val imena get() = niz(R.array.odgovoriTacni)

    @After
    fun posle() = ocisti()

    /**
     * The length is stored before start, since the quiz reads it then; it is 2 minutes unless a
     * test picks another.
     */
    private fun kviz(minuta: Int = 2): TestActivity {
        prefs().edit().putInt("Minuta", minuta).apply()
        return pokreni<TestActivity>().get()
    }

    private fun odgovori(activity: TestActivity, tacno: Boolean) {
        // Exactly one option is expected to be a sign name; the wrong ones are texts outside the
        // array.
        listOf(R.id.answer1View, R.id.answer2View, R.id.answer3View)
                .map { activity.findViewById<RadioButton>(it) }
                .first { (it.text.toString() in imena) == tacno }
                .performClick()
        // Waits out the pause before the next question, longer after a miss.
        idle(if (tacno) 1100 else 2100)
    }

    /**
     * single fails if no option, or more than one, is a sign name.
     */
    private fun trenutni(activity: TestActivity) = listOf(R.id.answer1View, R.id.answer2View, R.id.answer3View)
            .map { activity.tekst(it) }.single { it in imena }

    /** The countdown's text, as the action bar shows it. */
    private fun brojac(activity: TestActivity) = (activity.window.decorView.findViewById<View>(R.id.counter) as TextView).text.toString()

    // Numbered signs, hits and mistakes counted, a countdown, then the results.
    @Test
    fun kvizBrojiOdbrojavaIPokazujeRezultate() {
        val activity = kviz()
        // The title numbers the current question: 1 before any answer and 4 after three.
        assertEquals(app.getString(R.string.znakBr) + 1 + app.getString(R.string.tacka), activity.title)
        odgovori(activity, true)
        odgovori(activity, false)
        odgovori(activity, true)
        assertEquals("2", activity.tekst(R.id.tacniView))
        assertEquals("1", activity.tekst(R.id.greskeView))
        assertEquals(app.getString(R.string.znakBr) + 4 + app.getString(R.string.tacka), activity.title)
        // With two minutes set, less than two minutes remain after three answers.
        assertTrue(brojac(activity).matches(Regex("1:\\d+")))

        // Two minutes pass; the results show with the timeout text and three questions counted.
        idle(120_000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rezultatiView).visibility)
        assertEquals(app.getString(R.string.istekloVreme), brojac(activity))
        assertEquals(app.getString(R.string.UkupnoPitanja, 3), activity.tekst(R.id.brojPitanjaView))
        // The score is checked only after another 2 s. Worked: two hits and one miss over two
        // minutes give (2 * 2 - 1) * 100 / 2 = 150, which becomes the record because none was
        // stored.
        idle(2000)
        // (2 per hit - 1 per mistake) * 100 / minutes
        assertEquals(app.getString(R.string.UkupnoPoena, 150), activity.tekst(R.id.brojPoenaView))
        assertEquals(150, prefs().getInt("Rekord", 0))
        assertEquals(app.getString(R.string.Rekord) + 150, activity.title)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ponovoButton).visibility)

        // Playing again sets "resetovao" to false.
        activity.klikni(R.id.ponovoButton)
        assertFalse(prefs().getBoolean("resetovao", true))
    }

    @Test
    fun znakSeNePonavljaDokSviNisuPokazani() {
        val activity = kviz()
        val vidjeni = mutableListOf(trenutni(activity))
        // The starting sign plus size minus 2 hits gives size minus 1 signs, and all of them are
        // expected to differ.
        repeat(imena.size - 2) {
            odgovori(activity, true)
            vidjeni.add(trenutni(activity))
        }
        assertEquals(imena.size - 1, vidjeni.toSet().size)
    }

    @Test
    fun skorNeIdeIspodNuleIRekordSamoRaste() {
        prefs().edit().putInt("Rekord", 1000).apply()
        val activity = kviz(1)
        // One hit and three misses in a minute give 2 - 3 = -1, which is shown as 0, and the
        // stored record of 1000 stays.
        odgovori(activity, true)
        repeat(3) { odgovori(activity, false) }
        idle(62_000)
        assertEquals(app.getString(R.string.UkupnoPoena, 0), activity.tekst(R.id.brojPoenaView))
        assertEquals(1000, prefs().getInt("Rekord", 0))
    }

    @Test
    fun naglaSmrtSedamSekundiPoZnakuIPrvaGreskaZavrsava() {
        var activity = kviz(6)
        repeat(9) { odgovori(activity, true) }
        val pre = ShadowToast.shownToastCount()
        // Each sign in sudden death is expected to allow 7 s: after the answer's wait, 5 s more
        // leave the results hidden and 2 s beyond that show them.
        idle(5000)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rezultatiView).visibility)
        idle(2000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rezultatiView).visibility)
        // Time running out after several hits ends the quiz once, with one toast, and its play
        // time counts: 9 hits over at least 8.8 + 7 s cost 316 or more of 1350.
        idle(3000)
        assertEquals(pre + 1, ShadowToast.shownToastCount())
        var poeni = activity.poeni()
        assertTrue("$poeni", poeni in 1001..1034)

        activity = kviz(6)
        odgovori(activity, true)
        odgovori(activity, false)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rezultatiView).visibility)
        // 150 per hit, less 1 per 50 ms of play
        poeni = activity.poeni()
        assertTrue("$poeni", poeni in 1..150)
    }

    @Test
    fun nazadPitaPreIzlaskaOsimNaRezultatima() {
        var activity = kviz()
        // Back asks with the ExitGame title. NO keeps the quiz running, and a second back answered
        // with YES finishes it.
        activity.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.ExitGame), dialog.findViewById<TextView>(R.id.textNaslova).text.toString())
        dialog.findViewById<View>(R.id.ButtonNO).performClick()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.ButtonYES).performClick()
        assertTrue(activity.isFinishing)

        activity = kviz(1)
        // Time runs out before back is pressed, and back then finishes at once. The dialog record
        // is reset first, so the null check covers only a dialog that back itself might open.
        idle(62_000)
        ShadowDialog.reset()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun menijBiraVreme() {
        val activity = kviz()
        shadowOf(activity).clickMenuItem(R.id.counter)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The time menu offers six items, and item 5 stores six minutes.
        assertEquals(6, shadowOf(dialog).items.size)
        shadowOf(dialog).clickOnItem(5)
        idle()
        assertEquals(6, prefs().getInt("Minuta", 0))
    }

    @Test
    fun dodirSkoraPonistavaRekordPoslePitanja() {
        prefs().edit().putInt("Rekord", 700).apply()
        val activity = kviz()
        // Tapping the score during a quiz offers to reset the record; confirming sets "Rekord" to
        // 0, and the title shows it.
        activity.klikni(R.id.brojPoenaView)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, prefs().getInt("Rekord", -1))
        assertEquals(app.getString(R.string.Rekord) + 0, activity.title)
    }

    // The quiz vibrates only while vibration is on.
    @Test
    fun vibriraSamoKadJeUkljuceno() {
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        prefs().edit().putBoolean("Vibracija", false).apply()
        var activity = kviz()
        // With vibration off, a miss leaves the vibrator still.
        odgovori(activity, false)
        assertFalse(vibrator.isVibrating)
        prefs().edit().putBoolean("Vibracija", true).apply()
        activity = kviz()
        // With vibration on, the first option is clicked without idling, so the check sees
        // vibration from the click itself, whether the answer is right or wrong.
        activity.findViewById<View>(R.id.answer1View).performClick()
        assertTrue(vibrator.isVibrating)
    }

    // Unlocked achievements are toasted when signed out and pushed when signed in.
    private fun toastoviDostignuca(tacnih: Int, gresaka: Int): Int {
        // Plays one minute with the given hits, then the misses, and counts only the toasts shown
        // while time runs out.
        val activity = kviz(1)
        repeat(tacnih) { odgovori(activity, true) }
        repeat(gresaka) { odgovori(activity, false) }
        val pre = ShadowToast.shownToastCount()
        idle(62_000)
        return ShadowToast.shownToastCount() - pre
    }

    @Test
    fun pragoviDostignucaSuStrogi() {
        // The third case scores more than the first yet shows no toast, so a mistake withholds the
        // achievement the first case earns, and 2500 with a mistake earns nothing.
        assertEquals(1, toastoviDostignuca(6, 0))  // 1200 with no mistake
        assertEquals(2, toastoviDostignuca(13, 0)) // 2600
        assertEquals(0, toastoviDostignuca(13, 1)) // exactly 2500, with a mistake
    }

    @Test
    fun prijavljenSaljeDostignucaIRezultat() {
        val nalog = GoogleSignInAccount("kviz1@example.org")
        // A signed-in test account and the Play Games flag make the quiz report its results with
        // no toasts.
        GoogleSignIn.signInForTest(nalog)
        UvodActivity.povezujSeNaGPGames = true
        val activity = kviz(1)
        repeat(6) { odgovori(activity, true) }
        val pre = ShadowToast.shownToastCount()
        idle(62_000)
        assertEquals(pre, ShadowToast.shownToastCount())
        // This is the same six-hit game as the first threshold case. It unlocks that achievement,
        // adds one step to a stepped one and leaves a third untouched, and 1200 is the best
        // leaderboard score.
        val dostignuca = Games.getAchievementsClient(activity, nalog).achievements
        assertTrue(dostignuca[app.getString(R.string.achievement_peto)]!!.unlocked)
        assertEquals(1, dostignuca[app.getString(R.string.achievement_deveto)]!!.steps)
        assertEquals(null, dostignuca[app.getString(R.string.achievement_prvo)])
        assertEquals(1200L, Games.getLeaderboardsClient(activity, nalog).bestScores[app.getString(R.string.leaderboard_best_of)])
    }
}
