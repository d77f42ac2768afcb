/*
 * Runs a timed sign quiz: each round shows a sign image with three shuffled answers taken from
 * parallel string arrays, and counts right and wrong taps. onCreate loads the arrays and shows the
 * first sign, while the countdown only starts in onCreateOptionsMenu. A tap goes through kliknuo
 * to pogodio or pogresio, whose shake animation ends by calling postaviNoviZnak for the next sign.
 * The flag rezultati stops new signs once a run ends. The end runs pripremaZaRezultate, an
 * optional interstitial, then pokaziRezultate, which scores the run, keeps the record in
 * SharedPreferences and hands achievements to Play Games when signed in.
 */
package com.talrevo.iran

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.preference.PreferenceManager
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient

import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_test.*
import kotlinx.android.synthetic.main.dialog.*

class TestActivity : Activity(), View.OnTouchListener {

    // Count of signs shown in this run, used in the title; 1 means the first sign, which gets the
    // slide-in-from-top animation.
    private var rb = 0
    // Index of the current sign, used alike in odgovoriTacniNiz, Neodgovori1, Neodgovori2 and
    // slike, so these arrays must stay aligned and of equal length.
    private var randomZnak: Int = 0
    private lateinit var neodgovori1Niz: Array<String>
    private lateinit var neodgovori2Niz: Array<String>
    private lateinit var odgovoriTacniNiz: Array<String>
    private lateinit var slikeNiz: Array<String>

    // Raw (pre-HTML) answer strings in the order shown in answer1View..answer3View; kliknuo
    // compares them by equality with the correct string.
    private lateinit var prvo: String
    private lateinit var drugo: String
    private lateinit var trece: String
    private var greske: Int = 0
    private var minuta: Int = 0
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var sharedPreferences: SharedPreferences
    // Countdown length in ms; set from minuta here, overwritten with 7000 in the 6 setting, and
    // updated on every tick with the time remaining.
    private var timer: Long = 0
    // Sign indices already shown, so odaberiRandomZnak can avoid repeats until nearly all have
    // been used.
    private val bioZnakList = ArrayList<Int>()
    // True once the run has ended; postaviNoviZnak then does nothing and back press exits without
    // asking.
    private var rezultati: Boolean = false
    // The RadioButton holding the correct answer, painted green during the shake and reset to
    // black afterwards.
    private var tacanView: RadioButton? = null
    private var exitDialog: Dialog? = null
    private lateinit var gameOverInterstitialAd: InterstitialAd
    private lateinit var backInterstitialAd: InterstitialAd
    // Set between onPause and onResume; the delayed end-of-run step skips the interstitial while
    // this is true.
    private var pauziran: Boolean = false
    private var tacnih: Int = 0
    // Play time in ms for the 6 setting, used as a penalty in pokaziRezultate.
    private var trajaoTest: Int = 0
    private lateinit var counter: MenuItem
    private var myCountDownTimer: CountDownTimer? = null
    private lateinit var birajVreme: AlertDialog
    // Start of the current countdown in the 6 setting; it is set only when the menu is created, so
    // trajaoTest counts from then and not from each restart.
    private var startTime: Long = 0
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mAchievementsClient: AchievementsClient? = null
    private var mLeaderboardsClient: LeaderboardsClient? = null
    // Holds unlocked achievements and the score until pushAccomplishments can send them; it lives
    // only as long as this activity instance.
    private val mOutbox = AccomplishmentsOutbox()


    // Checks for a last signed-in Google account, which is not the same as having the clients that
    // onConnected creates.
    private fun isSignedIn(): Boolean {
        return GoogleSignIn.getLastSignedInAccount(this) != null
    }


    @SuppressLint("CommitPrefEdits")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // Banner slot height comes from UvodActivity.visinaBannera, with full width.
        MestoZaBanner.layoutParams = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, UvodActivity.visinaBannera)
        rezultati = false
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        editor = sharedPreferences.edit()
        // The stored region defaults to "fa-rIR", which setLocaleBezRecreate splits into language
        // "fa" and country "IR".
        setLocaleBezRecreate(sharedPreferences.getString("Regija", "fa-rIR"))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            with(window) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = ContextCompat.getColor(this@TestActivity, R.color.colorPrimaryDark)
            }
        }
        // Minutes chosen in the time dialog, 2 by default; e.g. 2 gives timer = 120000 ms. The
        // value 6 selects a mode with 7 s per sign that ends on the first wrong answer.
        minuta = sharedPreferences.getInt("Minuta", 2)
        timer = minuta * 60000L

        // slika switches between two ImageViews that this factory creates; animations are cleared
        // until postaviNoviZnak picks them.
        slika.setFactory { ImageView(baseContext).apply { scaleType = ImageView.ScaleType.FIT_CENTER; layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) } }
        slika.inAnimation = null
        slika.outAnimation = null

        odgovoriTacniNiz = resources.getStringArray(R.array.odgovoriTacni)
        neodgovori1Niz = resources.getStringArray(R.array.Neodgovori1)
        neodgovori2Niz = resources.getStringArray(R.array.Neodgovori2)
        slikeNiz = resources.getStringArray(R.array.slike)
        // Shows the first sign now, but the countdown is not running yet; it starts in
        // onCreateOptionsMenu.
        postaviNoviZnak()

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.OdaberiVreme))
        // Item i is pre-checked as minuta - 1 and stored as i + 1 minutes, so the list order must
        // match the minute values (the sixth item gives the 6 setting).
        builder.setSingleChoiceItems(R.array.VremeTesta, minuta - 1) { _, i ->
            postaviVreme(i + 1)
            birajVreme.dismiss()
        }
        builder.setCancelable(true)
        birajVreme = builder.create()

        // onTouch returns false, so these buttons still get their click listeners after the scale
        // animation.
        nazadButton.setOnTouchListener(this)
        ponovoButton.setOnTouchListener(this)

        nazadButton.setOnClickListener { onBackPressed() }
        ponovoButton.setOnClickListener { restartujTest() }
        // Tapping the score view offers to reset the stored record.
        brojPoenaView.setOnClickListener { resetujRekord() }

        requestAdMob()

    }


    public override fun onPause() {
        bannerAdView?.pause()
        super.onPause()
        // Lets the delayed end-of-run step know the activity is in the background so it does not
        // show an ad then.
        pauziran = true
    }


    public override fun onResume() {
        // The banner stays paused while results are shown, matching the pause in
        // pripremaZaRezultate.
        if (!rezultati) bannerAdView?.resume()
        super.onResume()
        if (UvodActivity.povezujSeNaGPGames) signInSilently()
        pauziran = false
        // "resetovao" is set by restartujTest before recreate; onCreate already showed sign 1, so
        // rb is reset and a new sign drawn so the count starts at 1 again. The flag is cleared on
        // every resume.
        if (sharedPreferences.getBoolean("resetovao", false)) {
            rb = 0
            postaviNoviZnak()
        }
        editor.putBoolean("resetovao", false).apply()
    }


    public override fun onDestroy() {
        bannerAdView?.destroy()
        super.onDestroy()
        // Cancelling the countdown keeps onFinish from running pripremaZaRezultate on a destroyed
        // activity.
        myCountDownTimer?.cancel()
        exitDialog?.dismiss()
    }


    override fun onBackPressed() {
        // During a run, leaving needs confirmation, and the ad on exit is shown only if more than
        // 2 questions were answered; after results it leaves at once.
        if (!rezultati) {
            exitDialog = Dialog(this@TestActivity, R.style.DialogThemeStatusBarBlue)
            exitDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            exitDialog!!.setContentView(R.layout.dialog)
            exitDialog!!.textNaslova.setText(R.string.ExitGame)
            exitDialog!!.textMessage.setText(R.string.progressLost)
            exitDialog!!.ButtonNO.setOnClickListener { exitDialog!!.dismiss() }
            exitDialog!!.ButtonYES.setOnClickListener {
                if (backInterstitialAd.isLoaded && !rezultati && tacnih + greske > 2) backInterstitialAd.show()
                finish()
                overridePendingTransition(R.anim.dolazisleva, R.anim.izlazinadesno)
            }
            exitDialog!!.show()
        } else {
            finish()
            overridePendingTransition(R.anim.dolazisleva, R.anim.izlazinadesno)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // counter is lateinit and is first set here, so pripremaZaRezultate and the tick handler
        // depend on this menu having been created.
        counter = menu.findItem(R.id.counter)

        // In the 6 setting each sign gets 7000 ms, and the run start time is noted for the time
        // penalty.
        if (minuta == 6) {
            timer = 7000
            startTime = System.currentTimeMillis()
        }

        myCountDownTimer = object : CountDownTimer(timer, 1000) {
            override fun onTick(millis: Long) {
                // Shows minutes and seconds within the hour and minute without zero padding, e.g.
                // 125000 ms gives "2:5".
                counter.title = (TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))).toString() + ":" +
                        (TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))
                // Keeps the remaining time, though a restarted CountDownTimer counts again from
                // the length it was created with.
                timer = millis
            }

            override fun onFinish() {
                rezultati = true
                // Time running out ends the 6 mode too, so its play time is measured here as well.
                if (minuta == 6) trajaoTest = (System.currentTimeMillis() - startTime).toInt()
                vibriraj(longArrayOf(0, 1000, 300, 200, 300, 200, 300, 200))
                pripremaZaRezultate()
            }
        }.start()

        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item opens the time dialog.
        birajVreme.show()
        return super.onOptionsItemSelected(item)
    }


    private fun postaviNoviZnak() {
        // Once rezultati is set, pending animation callbacks that call this no longer show a new
        // sign.
        if (!rezultati) {
            // Re-enables the answers that kliknuo disabled, allowing one tap per sign.
            answer1View.isClickable = true
            answer2View.isClickable = true
            answer3View.isClickable = true

            rb++
            title = getString(R.string.znakBr) + rb + getString(R.string.tacka)
            odaberiRandomZnak()
            val strznak = "znak" + slikeNiz[randomZnak]
            // Looks up drawable "znak" + the slike entry by name, so each entry must match a
            // drawable resource.
            val znak = resources.getIdentifier(strznak, "drawable", packageName)
            if (rb == 1) {
                val topIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_top)
                slika.inAnimation = topIn
            } else {
                val rightIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right)
                val leftOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left)
                slika.inAnimation = rightIn
                slika.outAnimation = leftOut
            }
            slika.setImageResource(znak)

            val odgovoriList = ArrayList<String>()
            odgovoriList.add(odgovoriTacniNiz[randomZnak])
            odgovoriList.add(neodgovori1Niz[randomZnak])
            odgovoriList.add(neodgovori2Niz[randomZnak])

            // The correct answer and two wrong ones are shuffled, so its position differs from
            // sign to sign; kliknuo finds it again by string comparison.
            Collections.shuffle(odgovoriList)
            prvo = odgovoriList[0]
            drugo = odgovoriList[1]
            trece = odgovoriList[2]

            answer1View.textSize = 17f
            answer2View.textSize = 17f
            answer3View.textSize = 17f

            // Double breaks become single ones before the HTML is turned into plain text.
            answer1View.text = pretvoriIzHtml(prvo.replace("<br><br>", "<br>"))
            answer2View.text = pretvoriIzHtml(drugo.replace("<br><br>", "<br>"))
            answer3View.text = pretvoriIzHtml(trece.replace("<br><br>", "<br>"))
        }
    }


    private fun odaberiRandomZnak() {
        // Clears the history once all but one sign have been used, e.g. with 10 signs the ninth
        // entry triggers a clear and a toast on the next call; the sign just shown may then come
        // up again.
        if (bioZnakList.size > odgovoriTacniNiz.size - 2) {
            bioZnakList.clear()
            Toast.makeText(this, R.string.PresaoSve, Toast.LENGTH_LONG).show()
        }

        val random = Random()
        randomZnak = random.nextInt(odgovoriTacniNiz.size)

        // Retries by recursion until it draws an unused index; before a clear at least two indices
        // are free, so it ends.
        if (!bioZnakList.contains(randomZnak)) {
            bioZnakList.add(randomZnak)
        } else odaberiRandomZnak()
    }


    // Disabling all three answers right away blocks a second tap until postaviNoviZnak runs after
    // the animation.
    fun kliknuo(v: View) {
        answer1View.isClickable = false
        answer2View.isClickable = false
        answer3View.isClickable = false

        when (v.id) {
            R.id.answer1View ->
                if (prvo == odgovoriTacniNiz[randomZnak]) {
                    tacanView = answer1View
                    pogodio()
                } else pogresio()
            R.id.answer2View ->
                if (drugo == odgovoriTacniNiz[randomZnak]) {
                    tacanView = answer2View
                    pogodio()
                } else pogresio()
            R.id.answer3View ->
                if (trece == odgovoriTacniNiz[randomZnak]) {
                    tacanView = answer3View
                    pogodio()
                } else pogresio()
        }
    }


    // Shake, counter update and a short vibration; the shake's end shows the next sign.
    private fun pogodio() {
        zatresipoene()
        tacnih++
        tacniView.text = tacnih.toString()
        vibriraj(longArrayOf(0, 100, 100, 100))
        // cancel() stops the running countdown, which start() alone would leave running beside
        // the new one; start() then begins again from 7000 ms, giving the next sign a fresh time
        // limit.
        if (minuta == 6) myCountDownTimer!!.run { cancel(); start() }
    }


    private fun pogresio() {
        // Finds the correct answer's view by the same string comparison so it can be shown green.
        tacanView = when {
            prvo == odgovoriTacniNiz[randomZnak] -> answer1View
            drugo == odgovoriTacniNiz[randomZnak] -> answer2View
            else -> answer3View
        }
        zatresiPogresne()
        greske++
        if (minuta == 6) {
            myCountDownTimer!!.cancel()
            rezultati = true
            trajaoTest = (System.currentTimeMillis() - startTime).toInt()
            vibriraj(longArrayOf(0, 1000, 300, 200, 300, 200, 300, 200))
            pripremaZaRezultate()
        } else {
            greskeView.text = greske.toString()
            vibriraj(longArrayOf(0, 600))
        }
    }


    // Shakes the error counter for 2000 ms, twice as long as a correct answer's shake, then resets
    // colours and selection and asks for the next sign.
    private fun zatresiPogresne() {
        tacanView!!.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
        val animator = ObjectAnimator.ofFloat(greskeView, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
        animator.duration = 2000
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                tacanView!!.setTextColor(Color.BLACK)
                odgovori.clearCheck()
                postaviNoviZnak()
            }
        })
        animator.start()
    }


    // Shakes the correct-answer counter for 1000 ms; the end callback clears the selection and
    // shows the next sign unless the run has ended.
    private fun zatresipoene() {
        tacanView!!.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
        val animator = ObjectAnimator.ofFloat(tacniView, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
        animator.duration = 1000
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                odgovori.clearCheck()
                tacanView!!.setTextColor(Color.BLACK)
                postaviNoviZnak()
            }
        })
        animator.start()
    }


    // Fills in the results panel with counts only; the score is shown by pokaziRezultate after a
    // 2000 ms delay and, if shown, after the interstitial closes.
    private fun pripremaZaRezultate() {
        rezultati = true
        counter.setTitle(R.string.istekloVreme)
        brojPoenaView.text = getString(R.string.istekloVreme)
        brojPitanjaView.text = getString(R.string.UkupnoPitanja, tacnih + greske)
        brojTacnihView.text = getString(R.string.UkupnoTacnih, tacnih)
        brojNetacnihView.text = getString(R.string.UkupnoNetacnih, greske)
        rezultatiView.visibility = View.VISIBLE
        bannerAdView?.pause()
        // Closes an open exit dialog so it does not sit above the results.
        exitDialog?.dismiss()
        Handler().postDelayed({
            // The ad is shown only when loaded, the activity is in the foreground and more than 2
            // questions were answered; its onAdClosed listener then calls pokaziRezultate.
            if (gameOverInterstitialAd.isLoaded && !pauziran && tacnih + greske > 2) {
                gameOverInterstitialAd.show()
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
            } else pokaziRezultate()
        }, 2000)
    }


    private fun pokaziRezultate() {
        // Timed score: (correct * 2 - wrong) * 100 / minutes, e.g. 20 right, 4 wrong in 2 minutes
        // gives 1800. In the 6 setting it is correct * 150 - ms / 50, e.g. 10 right in 40000 ms
        // gives 1500 - 800 = 700. No correct answers gives 0.
        var ukupno = if (tacnih != 0) {
            if (minuta == 6) tacnih * 150 - trajaoTest / 50
            else (tacnih * 2 - greske) * 100 / minuta
        } else 0
        // Negative scores become 0, e.g. 1 right, 5 wrong in 2 minutes gives -150, so 0.
        if (ukupno < 0) ukupno = 0
        // The record is replaced only by a strictly higher score.
        if (ukupno > sharedPreferences.getInt("Rekord", 0)) {
            editor.putInt("Rekord", ukupno).apply()
        }
        checkForAchievements(ukupno)
        brojPoenaView.text = getString(R.string.UkupnoPoena, ukupno)
        val animation = AnimationUtils.loadAnimation(this, R.anim.pulse)
        brojPoenaView.startAnimation(animation)
        progressBar.visibility = View.GONE
        nazadButton.visibility = View.VISIBLE
        ponovoButton.visibility = View.VISIBLE
        title = getString(R.string.Rekord) + sharedPreferences.getInt("Rekord", 0).toString()
    }

    // Thresholds add up, so 6000 points flags the first two achievements and, when not signed in,
    // shows a toast for each.
    private fun checkForAchievements(poeni: Int) {
        mOutbox.poeni = poeni
        // Check if each condition is met; if so, unlock the corresponding
        // achievement & in case user isn't signed in, toast.
        if (poeni > 2500) {
            mOutbox.achievementPrvo = true
            if (!isSignedIn()) {
                Toast.makeText(this, getString(R.string.achievement_unlocked), Toast.LENGTH_LONG).show()
            }
        }
        if (poeni > 5000) {
            mOutbox.achievementDrugo = true
            if (!isSignedIn()) {
                Toast.makeText(this, getString(R.string.achievement_unlocked), Toast.LENGTH_LONG).show()
            }
        }
        if (poeni > 10000) {
            mOutbox.achievementTrece = true
            if (!isSignedIn()) {
                Toast.makeText(this, getString(R.string.achievement_unlocked), Toast.LENGTH_LONG).show()
            }
        }
        if (poeni > 20000) {
            mOutbox.achievementCetvrto = true
            if (!isSignedIn()) {
                Toast.makeText(this, getString(R.string.achievement_unlocked), Toast.LENGTH_LONG).show()
            }
        }
        // This one needs a run with no mistakes and over 1000 points.
        if (greske == 0 && poeni > 1000) {
            mOutbox.achievementPeto = true
            if (!isSignedIn()) {
                Toast.makeText(this, getString(R.string.achievement_unlocked), Toast.LENGTH_LONG).show()
            }
        }

        // When not signed in, the flags stay in mOutbox and are not sent from here.
        if (!mOutbox.isEmpty && isSignedIn()) {
            pushAccomplishments()
        }
    }

    // Each flag is cleared only when its client exists, so without clients the outbox keeps its
    // entries. Unlocking the first three and the fifth also reveals and steps up a matching
    // incremental achievement.
    private fun pushAccomplishments() {
        if (mAchievementsClient != null && mOutbox.achievementPrvo) {
            mAchievementsClient!!.unlock(getString(R.string.achievement_prvo))
            mAchievementsClient!!.reveal(getString(R.string.achievement_sesto))
            mAchievementsClient!!.increment(getString(R.string.achievement_sesto), 1)
            mOutbox.achievementPrvo = false
        }
        if (mAchievementsClient != null && mOutbox.achievementDrugo) {
            mAchievementsClient!!.unlock(getString(R.string.achievement_drugo))
            mAchievementsClient!!.reveal(getString(R.string.achievement_sedmo))
            mAchievementsClient!!.increment(getString(R.string.achievement_sedmo), 1)
            mOutbox.achievementDrugo = false
        }
        if (mAchievementsClient != null && mOutbox.achievementTrece) {
            mAchievementsClient!!.unlock(getString(R.string.achievement_trece))
            mAchievementsClient!!.reveal(getString(R.string.achievement_osmo))
            mAchievementsClient!!.increment(getString(R.string.achievement_osmo), 1)
            mOutbox.achievementTrece = false
        }
        if (mAchievementsClient != null && mOutbox.achievementCetvrto) {
            mAchievementsClient!!.unlock(getString(R.string.achievement_cetvrto))
            mOutbox.achievementCetvrto = false
        }
        if (mAchievementsClient != null && mOutbox.achievementPeto) {
            mAchievementsClient!!.unlock(getString(R.string.achievement_peto))
            mAchievementsClient!!.reveal(getString(R.string.achievement_deveto))
            mAchievementsClient!!.increment(getString(R.string.achievement_deveto), 1)
            mOutbox.achievementPeto = false
        }
        // The score is sent only when the leaderboard client exists and the score is above 0; it
        // is then zeroed.
        if (mLeaderboardsClient != null && mOutbox.poeni > 0) {
            mLeaderboardsClient!!.submitScore(getString(R.string.leaderboard_best_of), mOutbox.poeni.toLong())
            mOutbox.poeni = 0
        }
    }

    // Pending Play Games work: five achievement flags and a score; empty means nothing is waiting.
    class AccomplishmentsOutbox {
        internal var achievementPrvo = false
        internal var achievementDrugo = false
        internal var achievementTrece = false
        internal var achievementCetvrto = false
        internal var achievementPeto = false
        internal var poeni = 0

        internal val isEmpty: Boolean
            get() = (!achievementPrvo && !achievementDrugo && !achievementTrece && !achievementCetvrto && !achievementPeto && poeni == 0)
    }


    // Cancels the countdown and marks the restart so onResume of the recreated activity starts the
    // sign count again.
    private fun restartujTest() {
        odgovori.clearCheck()
        myCountDownTimer!!.cancel()
        editor.putBoolean("resetovao", true).apply()
        recreate()
    }


    // Asks before setting the stored record to 0 and updating the title.
    private fun resetujRekord() {
        AlertDialog.Builder(this).setTitle(R.string.PonistiRekord)
                .setPositiveButton(R.string.Yes) { _, button ->
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        editor.putInt("Rekord", 0).apply()
                        title = getString(R.string.Rekord) + sharedPreferences.getInt("Rekord", 0).toString()
                    }
                }.setNegativeButton(R.string.No, null).show()
    }


    //region AdMob
    private fun requestAdMob() {
        // Builds one request, sent with the extras bundle from UvodActivity, that is reused for
        // the banner and both interstitials.
        val adRequest = AdRequest.Builder()
                .addTestDevice(getString(R.string.deviceID))
                .addTestDevice(getString(R.string.deviceIDVladislav))
                .addNetworkExtrasBundle(AdMobAdapter::class.java, UvodActivity.adsExtras)
                .build()
        bannerAdView.loadAd(adRequest)

        gameOverInterstitialAd = InterstitialAd(this)
        gameOverInterstitialAd.adUnitId = resources.getString(R.string.interstitial_ad_id)
        backInterstitialAd = InterstitialAd(this)
        backInterstitialAd.adUnitId = resources.getString(R.string.interstitial_ad_id)
        // When the request does not count this device as a test device, the window gets
        // FLAG_SECURE.
        if (!adRequest.isTestDevice(this)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        gameOverInterstitialAd.loadAd(adRequest)
        // Closing the end-of-run ad leads to the results; the back ad has no listener because the
        // activity finishes after it.
        gameOverInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                pokaziRezultate()
            }
        }
        backInterstitialAd.loadAd(adRequest)
    }
    //endregion


    private fun postaviVreme(minuta: Int) {
        // Stores the new minutes and restarts through the restart button, so the recreated
        // activity reads the new value.
        editor.putInt("Minuta", minuta).apply()
        ponovoButton.performClick()
    }


    //region SetLocale
    private fun setLocaleBezRecreate(regija: String?) {                                 //Varijanta bez recreate
        // Takes the first two characters as language and everything from index 4 as country, which
        // fits the "xx-rYY" form, e.g. "fa-rIR" gives "fa" and "IR".
        val jezik = regija!!.substring(0, 2)
        val zemlja = regija.substring(4)
        val locale = Locale(jezik, zemlja)
        Locale.setDefault(locale)
        val displayMetrics = resources.displayMetrics
        val konfiguracija = resources.configuration
        // Android N and later set the locale through setLocale; older versions use the locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) konfiguracija.setLocale(locale)
        else konfiguracija.locale = locale
        resources.updateConfiguration(konfiguracija, displayMetrics)
    }
    //endregion


    //region OnTouch for buttons animation
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // A press shrinks the button to 60% over 250 ms, and a release cancels that and grows it
        // back.
        val scaleDown = 0.6f

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.animate().scaleX(scaleDown).setDuration(250).start()
                v.animate().scaleY(scaleDown).setDuration(250).start()
            }
            MotionEvent.ACTION_UP -> {
                v.animate().cancel()
                v.animate().scaleX(1f).setDuration(250).start()
                v.animate().scaleY(1f).setDuration(250).start()
            }
        }
        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false
    }
    //endregion


    //region SignIn/SignOut
    private fun signInSilently() {
        // Tries a Play Games sign-in without UI on each resume; success creates the clients,
        // failure clears them.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build())
        mGoogleSignInClient!!.silentSignIn().addOnCompleteListener(this, { task ->
            if (task.isSuccessful) {
                onConnected(task.result)
            } else {
                onDisconnected()
            }
        })
    }

    private fun onConnected(googleSignInAccount: GoogleSignInAccount) {
        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount)
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount)
        val gamesClient = Games.getGamesClient(this, googleSignInAccount)
        // Play Games popups are shown over this activity's content view.
        gamesClient.setViewForPopups(window.decorView.findViewById(android.R.id.content))
    }

    private fun onDisconnected() {
        mAchievementsClient = null
        mLeaderboardsClient = null
    }
    //endregion


    @Suppress("DEPRECATION")
    private fun pretvoriIzHtml(string: String): String {
        // The HTML is parsed and then flattened to plain text, so only layout such as line breaks
        // survives, not styling.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY).toString()
        else Html.fromHtml(string).toString()
    }


    @Suppress("DEPRECATION")
    private fun vibriraj(pattern: LongArray) {
        // Vibration is on unless the "Vibracija" preference is false; the pattern starts with a 0
        // ms delay then alternates on and off times, and -1 means it does not repeat.
        if (sharedPreferences.getBoolean("Vibracija", true)) {
            val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createWaveform(pattern, -1))
            } else {
                v.vibrate(pattern, -1)
            }
        }
    }
}
