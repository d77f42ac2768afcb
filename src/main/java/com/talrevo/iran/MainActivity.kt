/*
 * Shows a list of sign images one at a time, each with a caption taken from parallel string
 * arrays, and lets the user step through them with swipes, taps on arrow buttons or held buttons,
 * wrapping from the last item to the first and back. The current position lives in rbZnaka, and
 * every navigation path changes it and then calls an image-loading method that reads the image
 * name, caption and, for regions in ZemljeSaOpisom, a longer description at that index. Raw touch
 * coordinates from onTouchEvent and onTouch fill a shared gesture state, which is resolved when
 * the finger lifts into a step, a close, or a toggle of the enlarged description. Two countdown
 * timers take turns blinking a row of hint arrows after a pause, and any touch resets them to the
 * quiet phase. A banner and an interstitial ad are loaded at start, and the interstitial can take
 * the place of the sixth step.
 */
package com.talrevo.iran

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.preference.PreferenceManager
import android.text.Html
import android.text.SpannableString
import android.text.method.ScrollingMovementMethod
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import java.util.Locale

/**
 * One onTouch handler serves the description text and the three buttons, so the gesture fields
 * below are shared between it and onTouchEvent.
 */
@Suppress("DEPRECATION")
class MainActivity() : Activity(), View.OnTouchListener {

    /**
     * Assigned in onCreate before any other use, and read again by vibriraj for the vibration
     * setting.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Non-null only while an arrow button is held; the null checks in onTouch stop a second hold
     * from scheduling a second repeater while one is running.
     */
    private var mHandler: Handler? = null
    /**
     * Assigned in requestAdMob from onCreate, so the slide methods rely on onCreate having run.
     */
    private lateinit var swipeInterstitialAd: InterstitialAd
    /**
     * Image name suffixes, indexed in step with imeNiz and detaljiNiz; an entry "x" maps to the
     * drawable resource named "znakx".
     */
    private var slikeNiz: Array<String>? = null
    /**
     * Locale code from preferences in the form "fa-rIR"; it also decides whether descriptions are
     * used.
     */
    private var regija: String? = null
    private var imeNiz: Array<String>? = null
    private var detaljiNiz: Array<String>? = null
    /**
     * Description for the current index, updated only when regija is in ZemljeSaOpisom.
     */
    private var opis: String? = null
    private var ime: String? = null
    /**
     * Number of entries in odgovoriTacni; navigation keeps rbZnaka in the range 0 to this count
     * minus one.
     */
    private var ukupnoImaSlika: Int = 0
    /**
     * Index of the shown item, kept in range by the checks in onCreate and onRestoreInstanceState
     * and by the wrap logic in the slide methods.
     */
    private var rbZnaka: Int = 0
    /**
     * Raw screen coordinates recorded on ACTION_DOWN and compared on each move against SLIDE_RANGE
     * or SLIDE_RANGE_OPIS.
     */
    private var mTouchStartPointX: Float = 0f
    private var mTouchStartPointY: Float = 0f
    /**
     * Holds one of the ACTION_TYPE_ constants; it is set during moves, acted on at ACTION_UP, then
     * reset to ACTION_TYPE_DEFAULT.
     */
    private var mActionType: Int = 0
    /**
     * Counts slide steps; the interstitial is considered only when this equals 6.
     */
    private var interstitialClickNum: Int = 0
    /**
     * True while the description is enlarged; it decides whether an item change shows the plain
     * name or the styled name plus description.
     */
    private var veliko: Boolean = false
    /**
     * Makes a held button vibrate once per hold; it is cleared when the finger lifts.
     */
    private var vibrirao = false

    /**
     * Starts as soon as the activity object is built. After 6 s without input it hands off to the
     * blink timer, and the two timers keep restarting each other until onDestroy: 6 s quiet, then
     * 4 s of blinking.
     */
    internal var countDownTimer: CountDownTimer = object : CountDownTimer(6000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            countDownTimerTrepcu.cancel()
            countDownTimerTrepcu.start()
        }
    }.start()

    /**
     * Ticks every 600 ms for 4 s and toggles the arrow row on each tick, then hides the row and
     * hands back to the 6 s quiet timer.
     */
    internal var countDownTimerTrepcu: CountDownTimer = object : CountDownTimer(4000, 600) {
        override fun onTick(millisUntilFinished: Long) {
            streliceTrepcu()
        }

        override fun onFinish() {
            // Hiding here stops the arrows from staying visible when a blink phase ends after an
            // odd number of toggles.
            findViewById<LinearLayout>(R.id.StreliceProvidne)!!.visibility = View.GONE
            countDownTimer.cancel()
            countDownTimer.start()
        }
    }

    /**
     * Runs after onCreate, so ukupnoImaSlika is already set; the saved index replaces whatever
     * onCreate chose and is reset to 0 if it is out of range.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        rbZnaka = savedInstanceState.getInt("BilaJeSlika", 0)
        if (rbZnaka >= ukupnoImaSlika) {
            rbZnaka = 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The banner slot takes its height from UvodActivity.visinaBannera and fills the width.
        val mestoZaBanner = findViewById<LinearLayout>(R.id.MestoZaBanner)
        mestoZaBanner.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UvodActivity.visinaBannera)
        // The locale is applied before any string array is read, so the arrays come from the
        // chosen region; the default "fa-rIR" gives language "fa" and country "IR".
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        regija = sharedPreferences.getString("Regija", "fa-rIR")
        setLocaleBezRecreate(regija)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.statusBarRed)
        }

        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)

        // A "key" extra from the starting intent picks the item and is then removed from the
        // intent; without extras, the saved-state index is used.
        if (this.intent.extras != null) {
            val extras = intent.extras
            this.rbZnaka = extras!!.getInt("key")
            this.intent.removeExtra("key")
        } else if (savedInstanceState != null) {
            rbZnaka = savedInstanceState.getInt("BilaJeSlika", 0)
        }

        // Clamp example: with 10 entries, a passed index of 12 becomes 0.
        ukupnoImaSlika = resources.getStringArray(R.array.odgovoriTacni).size
        if (rbZnaka >= ukupnoImaSlika) {
            rbZnaka = 0
        }

        imeNiz = resources.getStringArray(R.array.odgovoriTacni)
        detaljiNiz = resources.getStringArray(R.array.detalji)
        slikeNiz = resources.getStringArray(R.array.slike)

        // The listener sends swipes over the description to onTouch, which uses the wider
        // horizontal threshold.
        val opisZnaka = findViewById<TextView>(R.id.opisZnaka)
        opisZnaka!!.textSize = 20f
        opisZnaka.setOnTouchListener(this)
        // Needs the arrays and rbZnaka set above, since it indexes them at once.
        postaviSlovaISlike()

        interstitialClickNum = 0
        veliko = false

        // Touch listeners drive the press scaling and hold-to-repeat; home also has a click
        // listener that closes the screen.
        findViewById<View>(R.id.desno).setOnTouchListener(this)
        findViewById<View>(R.id.levo).setOnTouchListener(this)
        findViewById<View>(R.id.home).setOnTouchListener(this)

        findViewById<ImageButton>(R.id.home).setOnClickListener { homeClick() }

        requestAdMob()
    }

    /**
     * The banner follows the activity lifecycle: paused in onPause, resumed here, destroyed in
     * onDestroy.
     */
    public override fun onResume() {
        val bannerAdView = findViewById<AdView>(R.id.bannerAdView)
        bannerAdView?.resume()
        super.onResume()
    }

    public override fun onPause() {
        val bannerAdView = findViewById<AdView>(R.id.bannerAdView)
        bannerAdView?.pause()
        super.onPause()
    }

    public override fun onDestroy() {
        val bannerAdView = findViewById<AdView>(R.id.bannerAdView)
        bannerAdView?.destroy()
        // The two timers restart each other, so both stop with the screen.
        countDownTimer.cancel()
        countDownTimerTrepcu.cancel()
        super.onDestroy()
    }

    /**
     * Builds one request for both the banner and the interstitial, with the extras bundle from
     * UvodActivity attached for the AdMob adapter.
     */
    private fun requestAdMob() {
        val adRequest = AdRequest.Builder()
                .addTestDevice(getString(R.string.deviceID))
                .addTestDevice(getString(R.string.deviceIDVladislav))
                .addNetworkExtrasBundle(AdMobAdapter::class.java, UvodActivity.adsExtras)
                .build()
        findViewById<AdView>(R.id.bannerAdView)!!.loadAd(adRequest)

        //Kreirati objekat
        swipeInterstitialAd = InterstitialAd(this)
        //Dodeliti mu ID bloka za blokiranje odnosno oglas
        swipeInterstitialAd.adUnitId = resources.getString(R.string.interstitial_ad_id)
        // When the device is not one of the listed test devices, FLAG_SECURE is set on the window,
        // which keeps its content out of screenshots and non-secure displays.
        if (!adRequest.isTestDevice(this)) {// na realnom uredjaju
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        //Ucitati Ad
        swipeInterstitialAd.loadAd(adRequest)
    }

    /**
     * Closes the screen with the reverse vertical slide; the back key does the same.
     */
    private fun homeClick() {
        finish()
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
    }

    override fun onBackPressed() {
        homeClick()
    }

    /**
     * Flips the hint arrow row between visible and gone, once per blink tick.
     */
    fun streliceTrepcu() {
        val trcajuceStrelice = findViewById<LinearLayout>(R.id.StreliceProvidne)
        if (trcajuceStrelice!!.visibility == View.VISIBLE) {
            trcajuceStrelice.visibility = View.GONE
        } else {
            trcajuceStrelice.visibility = View.VISIBLE
        }
    }

    /**
     * Receives touches that no child view consumed. A move of more than 10 px left, right or up
     * from the down point marks the gesture; downward moves are not tracked here. On lift, left
     * and right step the image, up closes the screen, and a tap with no marked move toggles the
     * description through rasiri. Example: down at x=300 and a move to x=285 gives 15 > 10, so the
     * gesture is LEFT.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()

        restartujStrelice()

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mTouchStartPointX = event.rawX
                mTouchStartPointY = event.rawY
            }
            // Horizontal checks come first, so a diagonal move past 10 px on both axes counts as
            // horizontal.
            MotionEvent.ACTION_MOVE -> if (mTouchStartPointX - rawX > SLIDE_RANGE) {
                mActionType = ACTION_TYPE_LEFT
            } else if (rawX - mTouchStartPointX > SLIDE_RANGE) {
                mActionType = ACTION_TYPE_RIGHT
            } else if (mTouchStartPointY - rawY > SLIDE_RANGE) {
                mActionType = ACTION_TYPE_UP
            }
            MotionEvent.ACTION_UP -> {
                when (mActionType) {
                    ACTION_TYPE_LEFT -> slideToLeft()
                    ACTION_TYPE_RIGHT -> slideToRight()
                    ACTION_TYPE_UP -> {
                        finish()
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
                    }
                    else -> rasiri()
                }
                mActionType = ACTION_TYPE_DEFAULT
            }
        }
        return true
    }

    /**
     * Step for a leftward gesture or the desno button. In left-to-right layouts it moves forward
     * and wraps from the last index to 0; in right-to-left layouts it moves back and wraps from 0
     * to ukupnoImaSlika - 1. Example: with 10 items in LTR, index 9 becomes 0.
     */
    private fun slideToLeft() {
        restartujStrelice()
        interstitialClickNum += 1
        // On the sixth step, if the ad has loaded, it is shown instead of moving, so the index
        // stays the same; the counter keeps rising afterwards, so this branch can run at most once
        // for this activity.
        if (swipeInterstitialAd.isLoaded && interstitialClickNum == 6) {
            swipeInterstitialAd.show()
            overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
        } else if (resources.getBoolean(R.bool.is_right_to_left)) {
            if (rbZnaka > 0) {
                rbZnaka -= 1
            } else {
                rbZnaka = ukupnoImaSlika - 1
            }
            prethodnaSlika()
        } else {
            if (rbZnaka < ukupnoImaSlika - 1) {
                rbZnaka += 1
            } else {
                rbZnaka = 0
            }
            sledecaSlika()
        }
    }

    /**
     * Mirror of slideToLeft with the directions swapped: forward in right-to-left layouts, back in
     * left-to-right ones.
     */
    private fun slideToRight() {
        restartujStrelice()
        interstitialClickNum += 1
        if (swipeInterstitialAd.isLoaded && interstitialClickNum == 6) {
            swipeInterstitialAd.show()
            overridePendingTransition(R.anim.dolazisleva, R.anim.izlazinadesno)
        } else if (resources.getBoolean(R.bool.is_right_to_left)) {
            if (rbZnaka < ukupnoImaSlika - 1) {
                rbZnaka += 1
            } else {
                rbZnaka = 0
            }
            sledecaSlika()
        } else {
            if (rbZnaka > 0) {
                rbZnaka -= 1
            } else {
                rbZnaka = ukupnoImaSlika - 1
            }
            prethodnaSlika()
        }
    }

    /**
     * Shows the item at rbZnaka with a backward-step animation: it enters from the left in LTR and
     * from the right in RTL. getIdentifier returns 0 when no drawable has that name.
     */
    private fun prethodnaSlika() {
        val slika = slikeNiz!![rbZnaka]
        val drawableId = resources.getIdentifier("znak" + slika, "drawable", packageName)
        val switcher = findViewById<ImageSwitcher>(R.id.Switcher)
        if (resources.getBoolean(R.bool.is_right_to_left)) {
            switcher!!.inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right)
            switcher.outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left)
        } else {
            switcher!!.inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left)
            switcher.outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right)
        }
        switcher.setImageResource(drawableId)

        ime = imeNiz!![rbZnaka]
        // Outside these regions opis keeps its last value, and prikaziOpis is not reached there
        // because only rasiri sets veliko.
        if (regija in ZemljeSaOpisom) {
            opis = detaljiNiz!![rbZnaka]
        }
        if (!veliko) {
            findViewById<TextView>(R.id.opisZnaka)!!.text = pretvoriIzHtml(ime)
        } else {
            prikaziOpis()
        }
        // Resets the description's scroll so the new text starts at the top.
        findViewById<TextView>(R.id.opisZnaka)!!.scrollTo(0, 0)
    }

    /**
     * Same as prethodnaSlika, but the animations run the other way for a forward step.
     */
    private fun sledecaSlika() {
        val slika = slikeNiz!![rbZnaka]
        val drawableId = resources.getIdentifier("znak" + slika, "drawable", packageName)
        val switcher = findViewById<ImageSwitcher>(R.id.Switcher)
        if (resources.getBoolean(R.bool.is_right_to_left)) {
            switcher!!.inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left)
            switcher.outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right)
        } else {
            switcher!!.inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right)
            switcher.outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left)
        }
        switcher.setImageResource(drawableId)

        ime = imeNiz!![rbZnaka]
        if (regija in ZemljeSaOpisom) {
            opis = detaljiNiz!![rbZnaka]
        }
        if (!veliko) {
            findViewById<TextView>(R.id.opisZnaka)!!.text = pretvoriIzHtml(ime)
        } else {
            prikaziOpis()
        }
        findViewById<TextView>(R.id.opisZnaka)!!.scrollTo(0, 0)
    }

    /**
     * Saved under the key that onCreate and onRestoreInstanceState read back.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("BilaJeSlika", rbZnaka)
    }

    /**
     * Returns the hint cycle to the start of the 6 s quiet phase and hides the arrows; it is
     * called on every touch and every slide.
     */
    private fun restartujStrelice() {
        countDownTimerTrepcu.cancel()
        countDownTimer.cancel()
        findViewById<LinearLayout>(R.id.StreliceProvidne)!!.visibility = View.GONE
        countDownTimer.start()
    }

    /**
     * The factory must be set before the first setImageResource, because ImageSwitcher builds its
     * two child ImageViews from it, each filling the frame and scaled to fit. The first item then
     * appears without animation, since none has been assigned yet.
     */
    private fun postaviSlovaISlike() {
        val switcher = findViewById<ImageSwitcher>(R.id.Switcher)
        switcher!!.setFactory {
            val myView = ImageView(baseContext)
            myView.scaleType = ImageView.ScaleType.FIT_CENTER
            myView.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            myView
        }

        val slika = slikeNiz!![rbZnaka]

        val drawableId = resources.getIdentifier("znak$slika", "drawable", packageName)
        switcher.setImageResource(drawableId)

        ime = imeNiz!![rbZnaka]
        if (regija in ZemljeSaOpisom) {
            opis = detaljiNiz!![rbZnaka]
        }
        if (!veliko) {
            findViewById<TextView>(R.id.opisZnaka)!!.text = pretvoriIzHtml(ime)
        } else {
            prikaziOpis()
        }
    }

    /**
     * Builds the name, a blank line and the description, then styles only the name range: 1.3
     * times the size, underlined, bold and italic. Example: for the name "Stop", the spans cover
     * characters 0 to 4. The name is used as stored, not passed through pretvoriIzHtml.
     */
    private fun prikaziOpis() {
        val spanText = SpannableString("""$ime

$opis""")
        val length = ime!!.length
        spanText.setSpan(RelativeSizeSpan(1.3f), 0, length, 0)
        spanText.setSpan(UnderlineSpan(), 0, length, 0)
        spanText.setSpan(StyleSpan(Typeface.BOLD), 0, length, 0)
        spanText.setSpan(StyleSpan(Typeface.ITALIC), 0, length, 0)

        findViewById<TextView>(R.id.opisZnaka)!!.text = spanText
    }

    /**
     * Toggles the enlarged description, only in regions listed in ZemljeSaOpisom. Enlarged gives
     * the text weight 2 and the image weight 1 at 18 sp with the styled description; normal gives
     * weights 1 and 2 at 20 sp with the plain name. A height of 0 with a weight lets the parent
     * split the space by the weights.
     */
    private fun rasiri() {
        if (regija in ZemljeSaOpisom) {
            if (!veliko) {
                val lp3 = TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f)
                val lp4 = TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                findViewById<TextView>(R.id.opisZnaka)!!.layoutParams = lp3
                findViewById<TextView>(R.id.opisZnaka)!!.textSize = 18f
                prikaziOpis()
                findViewById<ImageSwitcher>(R.id.Switcher)!!.layoutParams = lp4
                veliko = true
            } else {
                val lp3 = TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                val lp4 = TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f)
                findViewById<TextView>(R.id.opisZnaka)!!.layoutParams = lp3
                findViewById<TextView>(R.id.opisZnaka)!!.textSize = 20f
                findViewById<TextView>(R.id.opisZnaka)!!.text = pretvoriIzHtml(ime)
                findViewById<ImageSwitcher>(R.id.Switcher)!!.layoutParams = lp4
                veliko = false
            }
        }
    }

    /**
     * Splits codes like "fa-rIR": the first two characters give the language "fa", and everything
     * from index 4 gives the country "IR", skipping "-r". The input must be non-null and at least
     * four characters long. The locale is applied to this activity's resources without recreating
     * it, so it must run before resources are read.
     */
    private fun setLocaleBezRecreate(language: String?) {
        val lng = language!!.substring(0, 2)
        val country = language.substring(4)
        val myLocale = Locale(lng, country)
        Locale.setDefault(myLocale)
        val dm = resources.displayMetrics
        val conf = resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(myLocale)
        } else {
            conf.locale = myLocale
        }
        resources.updateConfiguration(conf, dm)
    }

    /**
     * Returning false lets each view's own handling still run, such as text scrolling and the home
     * click listener.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v === findViewById<View>(R.id.opisZnaka)) {
            // Scrolling is switched on at each touch so the TextView's own handler, which runs
            // after this method, can scroll; on lift it is switched off again for gestures that
            // are not vertical.
            findViewById<TextView>(R.id.opisZnaka)!!.movementMethod = ScrollingMovementMethod()
            val rawX = event.rawX.toInt()
            val rawY = event.rawY.toInt()
            restartujStrelice()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mTouchStartPointX = event.rawX
                    mTouchStartPointY = event.rawY
                }
                // Example: down at x=400 and a move to x=350 is only 50 px, below 100, so it is no
                // swipe; a 50 px vertical move on the same touch would set UP or DOWN instead.
                MotionEvent.ACTION_MOVE -> if (mTouchStartPointX - rawX > SLIDE_RANGE_OPIS) {
                    mActionType = ACTION_TYPE_LEFT
                } else if (rawX - mTouchStartPointX > SLIDE_RANGE_OPIS) {
                    mActionType = ACTION_TYPE_RIGHT
                } else if (mTouchStartPointY - rawY > SLIDE_RANGE) {
                    mActionType = ACTION_TYPE_UP
                } else if (rawY - mTouchStartPointY > SLIDE_RANGE) {
                    mActionType = ACTION_TYPE_DOWN
                }
                MotionEvent.ACTION_UP -> {
                    when {
                        mActionType == ACTION_TYPE_RIGHT -> slideToRight()
                        mActionType == ACTION_TYPE_LEFT -> slideToLeft()
                        // When enlarged, an upward move matches no branch here, so the screen
                        // stays open and scrolling stays on.
                        mActionType == ACTION_TYPE_UP && !veliko -> {
                            finish()
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
                        }
                        // Vertikalni pokret ostavlja skrolovanje opisa ukljuceno
                        mActionType != ACTION_TYPE_UP && mActionType != ACTION_TYPE_DOWN ->
                            findViewById<TextView>(R.id.opisZnaka)!!.movementMethod = null
                    }
                    mActionType = ACTION_TYPE_DEFAULT
                }
            }
        } else {
            // Button branch: a press scales the view to 60 percent and steps once at once; a
            // release or cancel restores the scale.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.animate().scaleX(0.6f).setDuration(250).start()
                    v.animate().scaleY(0.6f).setDuration(250).start()
                    // desno steps with slideToLeft and levo with slideToRight; each press also
                    // schedules that button's repeater after 1 s if no hold is active.
                    if (v === findViewById<View>(R.id.desno)) {
                        if (mHandler == null) {
                            mHandler = Handler()
                            mHandler!!.postDelayed(levoAction, 1000)
                        }
                        slideToLeft()
                    }
                    if (v === findViewById<View>(R.id.levo)) {
                        if (mHandler == null) {
                            mHandler = Handler()
                            mHandler!!.postDelayed(desnoAction, 1000)
                        }
                        slideToRight()
                    }
                }
                // A cancelled touch, e.g. when the interstitial covers the screen, ends the hold too.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.animate().cancel()
                    v.animate().scaleX(1f).setDuration(250).start()
                    v.animate().scaleY(1f).setDuration(250).start()
                    if (v === findViewById<View>(R.id.desno)) {
                        // Removing the callback stops the repeat, and clearing mHandler lets the
                        // next press schedule a new one.
                        if (mHandler != null) {
                            mHandler!!.removeCallbacks(levoAction)
                            mHandler = null
                        }
                        vibrirao = false
                    }
                    if (v === findViewById<View>(R.id.levo)) {
                        if (mHandler != null) {
                            mHandler!!.removeCallbacks(desnoAction)
                            mHandler = null
                        }
                        vibrirao = false
                    }
                }
            }
        }
        return false
    }

    /**
     * Repeater for a held levo button: it vibrates once per hold, posts itself again every 250 ms
     * and steps with slideToRight. It posts through mHandler?, so once a release has cleared the
     * handler, no further post is made.
     */
    private val desnoAction = object : Runnable {
        override fun run() {
            if (!vibrirao) {
                vibriraj(longArrayOf(0, 100))
                vibrirao = true
            }
            mHandler?.postDelayed(this, 250)
            slideToRight()
        }
    }

    /**
     * Same for a held desno button, stepping with slideToLeft. Example: holding for 2 s gives the
     * step at press plus repeats at about 1.0, 1.25, 1.5, 1.75 and 2.0 s.
     */
    private val levoAction = object : Runnable {
        override fun run() {
            if (!vibrirao) {
                vibriraj(longArrayOf(0, 100))
                vibrirao = true
            }
            mHandler?.postDelayed(this, 250)
            slideToLeft()
        }
    }

    /**
     * Parses HTML in the string and returns plain text, so tags and entities in resource strings
     * are resolved and any styling is dropped.
     */
    @Suppress("DEPRECATION")
    private fun pretvoriIzHtml(string: String?) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY).toString()
            else
                Html.fromHtml(string).toString()

    /**
     * Vibrates only when the "Vibracija" preference is true, which is the default. The timing {0,
     * 100} means no delay, then 100 ms on; -1 turns off repeating.
     */
    private fun vibriraj(vibrateTiming: LongArray) {
        if (sharedPreferences.getBoolean("Vibracija", true)) {
            val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createWaveform(vibrateTiming, -1))
            } else v.vibrate(vibrateTiming, -1)
        }
    }

    /**
     * Thresholds are in raw pixels: 10 for the screen and for vertical moves on the description,
     * 100 for horizontal moves on the description.
     */
    companion object {
        private const val SLIDE_RANGE = 10
        private const val SLIDE_RANGE_OPIS = 100
        private const val ACTION_TYPE_DEFAULT = 0
        private const val ACTION_TYPE_UP = 1
        private const val ACTION_TYPE_RIGHT = 2
        private const val ACTION_TYPE_DOWN = 3
        private const val ACTION_TYPE_LEFT = 4
        // Regije za koje postoji opis znaka
        private val ZemljeSaOpisom = arrayOf("et-rEE", "lt-rLT", "lv-rLV")
    }
}
