/*
 * Runs a timed multiple-choice quiz: each round shows the description of one sign and four images,
 * and the player taps the image that matches. Answers from parallel resource arrays feed
 * postaviNoviZnak, a tap goes through kliknuo to pogodio or pogresio, and their animations call
 * postaviNoviZnak for the next round. A CountDownTimer started in onCreateOptionsMenu, or a wrong
 * answer in the six-minute setting, sets rezultati and hands off to pripremaZaRezultate and then
 * pokaziRezultate. pokaziRezultate scores the run, keeps the record in SharedPreferences and
 * queues Play Games achievements and a leaderboard score in an outbox that is sent once a
 * signed-in client exists.
 */
package com.talrevo.iran

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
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
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient

import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * Quiz screen that holds all round, timer, ad and sign-in state as fields. The rezultati flag
 * separates the running test from the results view, and most handlers check it before acting.
 */
@Suppress("DEPRECATION")
class PitanjaActivity : Activity(), View.OnTouchListener {

    /**
     * Image names shown in fields A to D for the current round, after shuffling; kliknuo and
     * pogresio compare them with slikeNiz[randomZnak] to find the right one.
     */
    private lateinit var prvo: String
    private var drugo = ""
    private lateinit var trece: String
    private lateinit var cetvrto: String

    /**
     * Wall-clock start of a six-minute-setting run, used to work out trajaoTest; it is set only in
     * that setting.
     */
    private var startTime: Long = 0

    private var myCountDownTimer: CountDownTimer? = null
    /**
     * Set while the activity is paused so pripremaZaRezultate does not show an interstitial in the
     * background.
     */
    private var pauziran = false
    /**
     * Test length setting read from prefs; 6 selects the per-sign mode, where each sign has 7
     * seconds and one wrong answer ends the test.
     */
    private var minuta = 0
    private lateinit var birajVreme: AlertDialog
    /**
     * Milliseconds the six-minute-setting run lasted; pokaziRezultate subtracts trajaoTest / 50
     * from the score.
     */
    private var trajaoTest = 0
    private val mOutbox = AccomplishmentsOutbox()

    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mAchievementsClient: AchievementsClient? = null
    private var mLeaderboardsClient: LeaderboardsClient? = null

    /**
     * The field that holds the correct image in the current round; both shake animations tint it
     * green and clear it when they end.
     */
    private lateinit var tacanView: ImageView
    private var tacnih = 0
    private var greske = 0
    /**
     * Countdown length in milliseconds; onTick overwrites it with the time left.
     */
    private var timer: Long = 0
    /**
     * Number of the current sign, shown in the title; the first sign uses a slide-in-from-top
     * animation, the later ones a sideways slide.
     */
    private var rb = 0
    /**
     * True once the test has ended; it stops postaviNoviZnak from starting a new round and changes
     * how back and resume behave.
     */
    private var rezultati = false
    private lateinit var gameOverInterstitialAd: InterstitialAd
    private lateinit var backInterstitialAd: InterstitialAd

    private lateinit var counter: MenuItem
    private var randomZnak: Int = 0
    /**
     * Indices already asked in this cycle, so signs don't repeat until odaberiRandomZnak clears
     * the list.
     */
    private val bioZnakList = ArrayList<Int>()

    private var exitDialog: Dialog? = null

    private lateinit var odgovoriTacniNiz: Array<String>
    private lateinit var slikeNiz: Array<String>
    private lateinit var slikeNetacneNiz1: Array<String>
    private lateinit var slikeNetacneNiz2: Array<String>
    private lateinit var slikeNetacneNiz3: Array<String>

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor

    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pitanja)

        val layoutZaBaner = findViewById<LinearLayout>(R.id.MestoZaBanner)
        layoutZaBaner.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UvodActivity.visinaBannera)

        // Banner height comes from UvodActivity so the placeholder keeps its space before the ad
        // loads.
        rezultati = false
        //Shared prefs:
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        editor = sharedPreferences.edit()
        // Applies the saved region before any strings are read; the default "fa-rIR" becomes
        // language "fa" and country "IR" in setLocaleBezRecreate.
        setLocaleBezRecreate(sharedPreferences.getString("Regija", "fa-rIR"))
        //StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }

        // Default of 2 minutes gives 2 * 60 * 1000 = 120000 ms; the timer itself is only created
        // in onCreateOptionsMenu, because it needs the counter menu item.
        minuta = sharedPreferences.getInt("MinutaPitanja", 2)
        timer = (minuta * 60 * 1000).toLong()

        //TextSwitcher
        findViewById<TextSwitcher>(R.id.opisZnaka).setFactory {
            val t = TextView(this@PitanjaActivity)
            t.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            t.gravity = Gravity.CENTER
            t.textSize = 25f
            t.setTextColor(Color.BLACK)
            t
        }

        //Inicijalizacija nizova
        odgovoriTacniNiz = resources.getStringArray(R.array.odgovoriTacni)
        slikeNiz = resources.getStringArray(R.array.slike)
        slikeNetacneNiz1 = resources.getStringArray(R.array.slike_netacne1)
        slikeNetacneNiz2 = resources.getStringArray(R.array.slike_netacne2)
        slikeNetacneNiz3 = resources.getStringArray(R.array.slike_netacne3)

        postaviNoviZnak()


        // AlertDialog BiraVreme
        val builder = AlertDialog.Builder(this@PitanjaActivity)
        builder.setTitle(getString(R.string.OdaberiVreme))
        // Items are zero-based while minuta starts at 1, so the saved minuta - 1 preselects its
        // item and choosing item 2 saves 3 minutes.
        builder.setSingleChoiceItems(R.array.VremeTesta, minuta - 1) { _, item ->
            postaviVreme(item + 1)
            birajVreme.dismiss()
        }
        builder.setCancelable(true)
        birajVreme = builder.create()

        // The touch listener only animates the press and returns false, so the click listeners set
        // below still run.
        findViewById<ImageButton>(R.id.nazadButton).setOnTouchListener(this)
        findViewById<ImageButton>(R.id.ponovoButton).setOnTouchListener(this)
        findViewById<TextView>(R.id.brojPoenaView).setOnClickListener { resetujRekord() }

        findViewById<ImageButton>(R.id.ponovoButton).setOnClickListener { restartujTest() }
        findViewById<ImageButton>(R.id.nazadButton).setOnClickListener { onBackPressed() }
        requestAdMob()
    }

    public override fun onPause() {
        findViewById<AdView>(R.id.bannerAdView)?.pause()
        super.onPause()
        pauziran = true
    }

    public override fun onResume() {
        // Once results are on screen the banner stays paused, as pripremaZaRezultate left it.
        if (!rezultati) {
            findViewById<AdView>(R.id.bannerAdView)?.resume()
        }
        super.onResume()
        if (UvodActivity.povezujSeNaGPGames) signInSilently()
        pauziran = false
        // restartujTest sets "resetovao" before recreate; the new instance has already picked a
        // sign in onCreate, so rb goes back to 0 and a fresh sign is picked again as number 1. The
        // flag is then cleared so later resumes keep the current round.
        if (sharedPreferences.getBoolean("resetovao", false)) {
            rb = 0
            postaviNoviZnak()
        }
        editor.putBoolean("resetovao", false).apply()
    }

    public override fun onDestroy() {
        findViewById<AdView>(R.id.bannerAdView)?.destroy()
        super.onDestroy()
        myCountDownTimer?.cancel()

        // Dismisses a confirmation dialog still open when the activity goes away.
        if (exitDialog != null) exitDialog!!.dismiss()
    }

    override fun onBackPressed() {
        // During the test, leaving asks for confirmation because the progress is lost; after
        // results the screen closes at once.
        if (!rezultati) {
            exitDialog = Dialog(this, R.style.DialogThemeStatusBarBlue)
            exitDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            exitDialog!!.setContentView(R.layout.dialog)
            exitDialog!!.findViewById<TextView>(R.id.textNaslova).setText(R.string.ExitGame)
            exitDialog!!.findViewById<TextView>(R.id.textMessage).setText(R.string.progressLost)
            exitDialog!!.findViewById<TextView>(R.id.ButtonNO)
                    .setOnClickListener { exitDialog!!.dismiss() }
            exitDialog!!.findViewById<TextView>(R.id.ButtonYES).setOnClickListener {
                // The interstitial is shown only when it has loaded and more than two questions
                // were answered, so very short runs are not interrupted.
                if (backInterstitialAd.isLoaded && !rezultati && tacnih + greske > 2)
                    backInterstitialAd.show()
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
        counter = menu.findItem(R.id.counter)
        // In the six-minute setting the countdown is 7 seconds per sign instead of the whole test
        // length, and the start time of the whole run is recorded here.
        if (minuta == 6) {
            timer = (7 * 1000).toLong()
            startTime = System.currentTimeMillis() // Merim ukupno vreme trajanja testa
        }
        myCountDownTimer = object : CountDownTimer(timer, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Minutes and seconds are taken modulo an hour and a minute; for 125000 ms left, m
                // is 2 and s is 5, shown as "2:5" without zero padding.
                val m = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                val s = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                counter.title = m.toString() + ":" + s.toString()
                timer = millisUntilFinished
            }

            override fun onFinish() {
                rezultati = true
                // Time running out ends the six-minute setting too, so its total time counts here.
                if (minuta == 6) trajaoTest = (System.currentTimeMillis() - startTime).toInt()
                vibriraj(longArrayOf(0, 1000, 300, 200, 300, 200, 300, 200))
                pripremaZaRezultate()
            }
        }.start()

        return true
    }

    /**
     * The menu button always opens the test-length picker, whichever item was selected.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        birajVreme.show()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets up one round: re-enables the four fields, advances rb, picks an unused sign and fills
     * the fields with its correct image and three wrong ones in random order. Does nothing once
     * rezultati is set, so animations that end after the test stops start no new round.
     */
    private fun postaviNoviZnak() {
        if (!rezultati) {
            findViewById<ImageView>(R.id.poljeA).isClickable = true
            findViewById<ImageView>(R.id.poljeB).isClickable = true
            findViewById<ImageView>(R.id.poljeC).isClickable = true
            findViewById<ImageView>(R.id.poljeD).isClickable = true

            rb += 1
            title = getString(R.string.znakBr) + rb + getString(R.string.tacka)
            odaberiRandomZnak()
            val odgovoriTacni = odgovoriTacniNiz[randomZnak]
            val inAnim : Animation
            val outAnim : Animation
            if (rb == 1) {
                inAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top)
                findViewById<TextSwitcher>(R.id.opisZnaka).inAnimation = inAnim
            } else {
                inAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right)
                outAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left)
                findViewById<TextSwitcher>(R.id.opisZnaka).inAnimation = inAnim
                findViewById<TextSwitcher>(R.id.opisZnaka).outAnimation = outAnim
            }
            findViewById<TextSwitcher>(R.id.opisZnaka).setText(pretvoriIzHtml(odgovoriTacni))

            val sviZnaci = ArrayList<String>()
            sviZnaci.add(slikeNiz[randomZnak])
            sviZnaci.add(slikeNetacneNiz1[randomZnak])
            sviZnaci.add(slikeNetacneNiz2[randomZnak])
            sviZnaci.add(slikeNetacneNiz3[randomZnak])
            // Shuffling keeps the correct image from always landing in field A; kliknuo later
            // finds it by name, not by position.
            sviZnaci.shuffle()

            prvo = sviZnaci[0]
            drugo = sviZnaci[1]
            trece = sviZnaci[2]
            cetvrto = sviZnaci[3]

            // Drawables are looked up by the name "znak" plus the array entry, so each array value
            // must match a drawable with that prefix.
            findViewById<ImageView>(R.id.poljeA).setImageResource(resources.getIdentifier("znak$prvo", "drawable", packageName))
            findViewById<ImageView>(R.id.poljeB).setImageResource(resources.getIdentifier("znak$drugo", "drawable", packageName))
            findViewById<ImageView>(R.id.poljeC).setImageResource(resources.getIdentifier("znak$trece", "drawable", packageName))
            findViewById<ImageView>(R.id.poljeD).setImageResource(resources.getIdentifier("znak$cetvrto", "drawable", packageName))
        }
    }

    /**
     * Picks a random index not yet in bioZnakList, calling itself again when it hits one already
     * asked. The list is cleared, with a toast, once it holds more than size - 2 entries; with 10
     * signs that happens when 9 are stored, so at most 9 distinct signs come before a new cycle.
     */
    private fun odaberiRandomZnak() {
        when {
            bioZnakList.size > odgovoriTacniNiz.size - 2 -> {
                bioZnakList.clear()
                Toast.makeText(this, R.string.PresaoSve, Toast.LENGTH_LONG).show()
            }
        }
        val rnd = Random()
        randomZnak = rnd.nextInt(odgovoriTacniNiz.size)
        if (!bioZnakList.contains(randomZnak)) bioZnakList.add(randomZnak)
        else odaberiRandomZnak()
    }

    /**
     * Click handler for the four fields. It disables all four first so a second tap can't score
     * again; postaviNoviZnak turns them back on after the feedback animation.
     */
    fun kliknuo(v: View) {
        findViewById<ImageView>(R.id.poljeA).isClickable = false
        findViewById<ImageView>(R.id.poljeB).isClickable = false
        findViewById<ImageView>(R.id.poljeC).isClickable = false
        findViewById<ImageView>(R.id.poljeD).isClickable = false
        when (v.id) {
            R.id.poljeA -> if (prvo == slikeNiz[randomZnak]) {
                tacanView = findViewById(R.id.poljeA)
                pogodio()
            } else pogresio()
            R.id.poljeB -> if (drugo == slikeNiz[randomZnak]) {
                tacanView = findViewById(R.id.poljeB)
                pogodio()
            } else pogresio()
            R.id.poljeC -> if (trece == slikeNiz[randomZnak]) {
                tacanView = findViewById(R.id.poljeC)
                pogodio()
            } else pogresio()
            R.id.poljeD -> if (cetvrto == slikeNiz[randomZnak]) {
                tacanView = findViewById(R.id.poljeD)
                pogodio()
            } else pogresio()
        }
    }

    /**
     * Correct answer: bumps and shows the correct count, gives a short double buzz, and the shake
     * animation ends by loading the next sign.
     */
    private fun pogodio() {
        zatresipoene()
        tacnih += 1
        findViewById<TextView>(R.id.tacniView).text = tacnih.toString()
        vibriraj(longArrayOf(0, 100, 100, 100))
        if (minuta == 6) { // Restartuj countdown timer posle svake pogodjene slike
            // start() on a CountDownTimer restarts from the full duration given at construction (7
            // s here), not from the remaining time; cancel() first stops the running countdown,
            // which start() alone would leave running beside the new one.
            myCountDownTimer!!.cancel()
            myCountDownTimer!!.start()
        }
    }

    /**
     * Wrong answer: highlights the field that held the correct image so the player sees it. In the
     * six-minute setting the wrong answer ends the test at once with the total time recorded;
     * otherwise it counts as an error and play continues.
     */
    private fun pogresio() {
        tacanView =
                if (prvo == slikeNiz[randomZnak]) findViewById(R.id.poljeA)
                else if (drugo == slikeNiz[randomZnak]) findViewById(R.id.poljeB)
                else if (trece == slikeNiz[randomZnak]) findViewById(R.id.poljeC)
                else findViewById(R.id.poljeD)
        zatresiPogresne()
        greske += 1
        if (minuta == 6) {
            myCountDownTimer!!.cancel() // Stopiraj vremenski counter
            trajaoTest = (System.currentTimeMillis() - startTime).toInt()
            rezultati = true
            vibriraj(longArrayOf(0, 1000, 300, 200, 300, 200, 300, 200))
            pripremaZaRezultate()
        } else {
            findViewById<TextView>(R.id.greskeView).text = greske.toString()
            vibriraj(longArrayOf(0, 600))
        }
    }

    private fun zatresiPogresne() {
        tacanView.setBackgroundResource(R.color.colorGreenTransparent)
        // A 2 second shake of the error counter; its end listener clears the highlight and moves
        // on, so the next sign waits for the animation to finish.
        val animator = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.greskeView), "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f).setDuration(2000)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                tacanView.setBackgroundColor(Color.TRANSPARENT)
                postaviNoviZnak()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    private fun zatresipoene() {
        tacanView.setBackgroundResource(R.color.colorGreenTransparent)
        // Same shake on the correct counter, but 1 second long, so a correct answer moves on
        // faster than a wrong one.
        val animator = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tacniView), "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f).setDuration(1000)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                tacanView.setBackgroundColor(Color.TRANSPARENT)
                postaviNoviZnak()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * Shows the answer counts and results panel, pauses the banner and closes any exit dialog.
     * After 2 seconds it either shows the game-over interstitial, whose onAdClosed then calls
     * pokaziRezultate, or calls pokaziRezultate directly.
     */
    private fun pripremaZaRezultate() {
        rezultati = true
        counter.setTitle(R.string.istekloVreme)
        findViewById<TextView>(R.id.brojPoenaView).text = getString(R.string.istekloVreme)
        findViewById<TextView>(R.id.brojPitanjaView).text = getString(R.string.UkupnoPitanja, tacnih + greske)
        findViewById<TextView>(R.id.brojTacnihView).text = getString(R.string.UkupnoTacnih, tacnih)
        findViewById<TextView>(R.id.brojNetacnihView).text = getString(R.string.UkupnoNetacnih, greske)
        findViewById<LinearLayout>(R.id.rezultatiView).visibility = View.VISIBLE
        findViewById<AdView>(R.id.bannerAdView)?.pause()
        exitDialog?.dismiss()
        Handler().postDelayed({
            if (gameOverInterstitialAd.isLoaded && !pauziran && tacnih + greske > 2) {
                gameOverInterstitialAd.show()
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
            } else pokaziRezultate()
        }, 2000)
    }

    private fun pokaziRezultate() {
        // Six-minute setting: 10 correct in 40000 ms gives 10 * 150 - 40000 / 50 = 700. Timed
        // tests: 20 correct, 4 wrong over 2 minutes gives (40 - 4) * 100 / 2 = 1800. No correct
        // answers scores 0, and a negative result is raised to 0.
        var poeni: Int = if (tacnih != 0) {
            if (minuta == 6) (tacnih * 150 - trajaoTest / 50)
            else (tacnih * 2 - greske) * 100 / minuta
        } else 0
        if (poeni < 0) poeni = 0
        // The record is only overwritten by a higher score; the title below reads it back from
        // prefs.
        if (poeni > sharedPreferences.getInt("RekordPitanja", 0)) editor.putInt("RekordPitanja", poeni).apply()
        checkForAchievements(poeni)
        findViewById<TextView>(R.id.brojPoenaView).text = getString(R.string.UkupnoPoena, poeni)
        val animacija = AnimationUtils.loadAnimation(this, R.anim.pulse)
        findViewById<TextView>(R.id.brojPoenaView).startAnimation(animacija)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageButton>(R.id.nazadButton).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.ponovoButton).visibility = View.VISIBLE
        title = getString(R.string.Rekord) + sharedPreferences.getInt("RekordPitanja", 0)
    }

    /**
     * Thresholds are cumulative, so a score of 6000 marks both the first and the second
     * achievement, with one toast each when not signed in. Flags stay in the outbox and are sent
     * only when signed in.
     */
    private fun checkForAchievements(poeni: Int) {
        mOutbox.poeni = poeni
        if (poeni > 2500) {
            mOutbox.achievementPrvo = true
            if (!isSignedIn())
                Toast.makeText(this, getString(R.string.achievement_unlocked), Toast.LENGTH_LONG)
                        .show()
        }
        if (poeni > 5000) {
            mOutbox.achievementDrugo = true
            if (!isSignedIn())
                Toast.makeText(this, getString(R.string.achievement_unlocked), Toast.LENGTH_LONG)
                        .show()
        }
        if (poeni > 10000) {
            mOutbox.achievementTrece = true
            if (!isSignedIn())
                Toast.makeText(this, getString(R.string.achievement_unlocked), Toast.LENGTH_LONG)
                        .show()
        }
        if (poeni > 20000) {
            mOutbox.achievementCetvrto = true
            if (!isSignedIn())
                Toast.makeText(this, getString(R.string.achievement_unlocked), Toast.LENGTH_LONG)
                        .show()
        }
        if (greske == 0 && poeni > 1000) {
            mOutbox.achievementPeto = true
            if (!isSignedIn())
                Toast.makeText(this, getString(R.string.achievement_unlocked), Toast.LENGTH_LONG)
                        .show()
        }
        if (!mOutbox.isEmpty && isSignedIn()) {
            pushAccomplishments()
        }
    }

    /**
     * Each pending flag is sent and then cleared only if the achievements client exists, so flags
     * stay queued while it is null. The first, second, third and fifth achievements also reveal a
     * matching achievement and add one step to it.
     */
    private fun pushAccomplishments() {
        if (mAchievementsClient != null
                && mOutbox.achievementPrvo
        ) {
            mAchievementsClient!!.unlock(getString(R.string.achievement_prvo))
            mAchievementsClient!!.reveal(getString(R.string.achievement_sesto))
            mAchievementsClient!!.increment(getString(R.string.achievement_sesto), 1)
            mOutbox.achievementPrvo = false
        }
        if (mAchievementsClient != null
                && mOutbox.achievementDrugo
        ) {
            mAchievementsClient!!.unlock(getString(R.string.achievement_drugo))
            mAchievementsClient!!.reveal(getString(R.string.achievement_sedmo))
            mAchievementsClient!!.increment(getString(R.string.achievement_sedmo), 1)
            mOutbox.achievementDrugo = false
        }
        if (mAchievementsClient != null
                && mOutbox.achievementTrece
        ) {
            mAchievementsClient!!.unlock(getString(R.string.achievement_trece))
            mAchievementsClient!!.reveal(getString(R.string.achievement_osmo))
            mAchievementsClient!!.increment(getString(R.string.achievement_osmo), 1)
            mOutbox.achievementTrece = false
        }
        if (mAchievementsClient != null
                && mOutbox.achievementCetvrto
        ) {
            mAchievementsClient!!.unlock(getString(R.string.achievement_cetvrto))
            mOutbox.achievementCetvrto = false
        }
        if (mAchievementsClient != null
                && mOutbox.achievementPeto
        ) {
            mAchievementsClient!!.unlock(getString(R.string.achievement_peto))
            mAchievementsClient!!.reveal(getString(R.string.achievement_deveto))
            mAchievementsClient!!.increment(getString(R.string.achievement_deveto), 1)
            mOutbox.achievementPeto = false
        }
        // The score is sent once and then zeroed, which also lets isEmpty become true again.
        if (mLeaderboardsClient != null && mOutbox.poeni > 0) {
            mLeaderboardsClient!!.submitScore(
                    getString(R.string.leaderboard_best_of), mOutbox.poeni.toLong()
            )
            mOutbox.poeni = 0
        }
    }

    /**
     * The timer is cancelled before recreate so the old countdown cannot finish and show results;
     * "resetovao" tells onResume of the new instance to restart numbering.
     */
    private fun restartujTest() {
        myCountDownTimer!!.cancel()
        editor.putBoolean("resetovao", true).apply()
        recreate()
    }

    private fun resetujRekord() {
        AlertDialog.Builder(this)
                .setTitle(R.string.PonistiRekord)
                .setPositiveButton(R.string.Yes) { _, i ->
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        editor.putInt("RekordPitanja", 0).apply()
                        title = getString(R.string.Rekord) + sharedPreferences.getInt("RekordPitanja", 0)
                    }
                }
                .setNegativeButton(R.string.No) { _, i ->
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        editor.putInt("RekordPitanja", 0).apply()
                        title = getString(R.string.Rekord) + sharedPreferences.getInt("RekordPitanja", 0)
                    }
                }
                .show()
    }

    /**
     * Builds one request that loads the banner and both interstitials, both with the same ad unit
     * id. The game-over listener routes the closing of that ad to pokaziRezultate.
     */
    private fun requestAdMob() {
        val adRequest = AdRequest.Builder()
                .addTestDevice(getString(R.string.deviceID))
                .addTestDevice(getString(R.string.deviceIDVladislav))
                .addNetworkExtrasBundle(AdMobAdapter::class.java, UvodActivity.adsExtras)
                .build()
        findViewById<AdView>(R.id.bannerAdView).loadAd(adRequest)
        gameOverInterstitialAd = InterstitialAd(this)
        gameOverInterstitialAd.adUnitId = resources.getString(R.string.interstitial_ad_id)
        backInterstitialAd = InterstitialAd(this)
        backInterstitialAd.adUnitId = resources.getString(R.string.interstitial_ad_id)
        // On devices not registered for test ads the window gets FLAG_SECURE, which blocks
        // screenshots and screen recording of this screen.
        if (!adRequest.isTestDevice(this)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        gameOverInterstitialAd.loadAd(adRequest)
        gameOverInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                pokaziRezultate()
            }
        }
        backInterstitialAd.loadAd(adRequest)
    }

    /**
     * Saves the new length and restarts through the restart button's click listener, so the new
     * activity reads it in onCreate.
     */
    private fun postaviVreme(minuta: Int) {
        editor.putInt("MinutaPitanja", minuta).apply()
        findViewById<ImageButton>(R.id.ponovoButton).performClick()
    }

    @Suppress("SameParameterValue")
    private fun setLocaleBezRecreate(localeName: String?) {
        // Expects a name shaped like "fa-rIR": characters 0 to 2 give the language and everything
        // from index 4 the country, skipping "-r". A null or shorter name throws here.
        val locale = Locale(localeName!!.substring(0, 2), localeName.substring(4))
        Locale.setDefault(locale)
        val dm = resources.displayMetrics
        val conf = resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale)
        } else {
            conf.locale = locale
        }
        resources.updateConfiguration(conf, dm)
    }

    /**
     * Shrinks the pressed button to 60% on touch down and restores it on release, each over 250
     * ms.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.animate().scaleX(0.6f).setDuration(250).start()
                v.animate().scaleY(0.6f).setDuration(250).start()
            }
            MotionEvent.ACTION_UP -> {
                v.animate().cancel()
                v.animate().scaleX(1f).setDuration(250).start()
                v.animate().scaleY(1f).setDuration(250).start()
            }
        }
        return false
    }

    /**
     * Counts as signed in whenever a last account is cached, even before onConnected has created
     * the clients.
     */
    private fun isSignedIn(): Boolean {
        return GoogleSignIn.getLastSignedInAccount(this) != null
    }

    /**
     * Runs on each resume when UvodActivity.povezujSeNaGPGames is set; success creates the Play
     * Games clients and failure drops them, so pushAccomplishments skips sending.
     */
    private fun signInSilently() {
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build()
        )
        mGoogleSignInClient!!.silentSignIn().addOnCompleteListener(this
        ) { task ->
            if (task.isSuccessful) {
                onConnected(task.result!!)
            } else {
                onDisconnected()
            }
        }
    }

    private fun onConnected(googleSignInAccount: GoogleSignInAccount) {
        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount)
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount)

        // Popup-i Play Games servisa se prikazuju u sadrzaju ove aktivnosti
        val client = Games.getGamesClient(this, googleSignInAccount)
        client.setViewForPopups(window.decorView.findViewById(android.R.id.content))
    }

    private fun onDisconnected() {
        mAchievementsClient = null
        mLeaderboardsClient = null
    }

    private fun pretvoriIzHtml(text: String?): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Converts HTML markup in the resource strings to plain text.
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            Html.fromHtml(text).toString()
        }
    }

    // Vibrator
    private fun vibriraj(timings: LongArray) {
        if (sharedPreferences.getBoolean("Vibracija", true)) {
            val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createWaveform(timings, -1))
            } else {
                @Suppress("DEPRECATION")
                v.vibrate(timings, -1)
            }
        }
    }

    /**
     * Pending Play Games results kept until a client can send them; each flag is set by
     * checkForAchievements and cleared by pushAccomplishments after it is sent.
     */
    class AccomplishmentsOutbox {
        internal var achievementPrvo = false
        internal var achievementDrugo = false
        internal var achievementTrece = false
        internal var achievementCetvrto = false
        internal var achievementPeto = false
        internal var poeni = 0

        /**
         * True only when no achievement is pending and no score waits to be submitted.
         */
        internal val isEmpty: Boolean
            get() = (!achievementPrvo && !achievementDrugo && !achievementTrece && !achievementCetvrto
                    && !achievementPeto && poeni == 0)
    }

}
