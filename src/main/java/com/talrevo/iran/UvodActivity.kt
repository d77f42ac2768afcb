/*
 * Shows the app's start screen and its menus: tests, sign browsing, a rate and share dialog, a
 * vibration toggle, Play Games leaderboards and achievements, ad consent and a privacy dialog.
 * onCreate picks a region code from the "NoviJezik" extra or stored preferences and applies that
 * locale before the layout and string arrays load. The region code sets pozicija, the row of the
 * language list that is highlighted and scrolled to. Picking a row either switches this app's
 * locale and restarts the activity, or opens a sibling app with the chosen code as an extra. One
 * SharedPreferences editor is shared by all methods, so a value put without apply() is written by
 * the next apply() on it.
 */
package com.talrevo.iran

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EdgeEffect
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.tasks.OnCompleteListener

import java.lang.reflect.Field
import java.net.URL
import java.util.Arrays
import java.util.Locale

class UvodActivity : Activity(), View.OnClickListener {

    /**
     * Default preferences. Keys used here are "Regija", "UkljucioPuta", "Vibracija",
     * "pitaoZaSignIn" and "povezujSeNaGPGames".
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Single editor for the whole activity. Pending puts from one method are committed by
     * whichever later call runs apply() on it.
     */
    private lateinit var editor: SharedPreferences.Editor
    /**
     * Index of the current region in the language list, set in onCreate from regija. MyAdapter
     * highlights this row and onCreate scrolls the list to it.
     */
    var pozicija = 0
    /**
     * Text for the next popup(). It must be assigned before popup() is called, because reading an
     * unset lateinit throws.
     */
    private lateinit var textPopUps: String
    /**
     * Region code in the form "xx-rYY". setLocale and setLocaleBezRecreate take the language from
     * characters 0..1 and the country from index 4 onward.
     */
    private var regija: String? = null
    /**
     * Row labels of the language list, read after the locale is applied, so they come from the
     * chosen language's resources.
     */
    lateinit var jezici: Array<String>
    /**
     * List positions whose owning app is installed. kojeSuAppInstalled refills it, and MyAdapter
     * greys out every row not in it.
     */
    lateinit var instaliraniJezici: ArrayList<Int>

    /**
     * Kept as a field so the load listener can show the form once its asynchronous load finishes.
     */
    private var consentForm: ConsentForm? = null

    companion object {
        /**
         * Whether to try a Play Games connection. It mirrors the "povezujSeNaGPGames" preference
         * and is rewritten by each isGooglePlayServicesAvailable call.
         */
        var povezujSeNaGPGames = false
        /**
         * Smart banner height in pixels. onCreate recomputes it for the current screen; 150
         * applies only until then.
         */
        var visinaBannera = 150
        /**
         * Region codes this app handles itself. Any other stored or incoming code is replaced by
         * "fa-rIR" in onCreate.
         */
        val ZemljeSaTest2 = arrayOf("fa-rIR","nl-rBE","sl-rSI","et-rEE","lt-rLT","kk-rKZ","lv-rLV","az-rAZ")
        /**
         * Request code for the leaderboard and achievements screens. onActivityResult does not act
         * on it.
         */
        const val RC_UNUSED = 5001
        const val RC_SIGN_IN = 9001
        const val RC_GPSERVICE_AVAILABILITY = 6001
        /**
         * Extras for ad requests. Consent handling puts "npa" = "0" for personalized ads or "1"
         * for non-personalized. No key is set until a consent status arrives.
         */
        val adsExtras: Bundle = Bundle()
    }

    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mAchievementsClient: AchievementsClient? = null
    private var mLeaderboardsClient: LeaderboardsClient? = null
    /**
     * Signed in means the Google sign-in library still holds a last signed-in account for this
     * app.
     */
    private val isSignedIn: Boolean
        get() = GoogleSignIn.getLastSignedInAccount(this) != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Computed per device, since smart banner height depends on the screen.
        visinaBannera = AdSize.SMART_BANNER.getHeightInPixels(this)

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        editor = sharedPreferences.edit()

        // An incoming "NoviJezik" extra wins over the stored region. Otherwise the default locale
        // builds one, e.g. language "et" and country "EE" give "et-rEE".
        regija = if (intent.getStringExtra("NoviJezik") != null) intent.getStringExtra("NoviJezik")
            else sharedPreferences.getString("Regija", Locale.getDefault().language+"-r"+Locale.getDefault().country)
        // Example: a device set to en-US yields "en-rUS", which is not in the list, so the region
        // becomes "fa-rIR" and pozicija becomes 26.
        if (regija !in ZemljeSaTest2 ) regija="fa-rIR"
        // Each value is the row of that region in the language list. They match the cases of the
        // item click handler below, e.g. 26 is the "fa-rIR" row.
        when (regija) {
            "fa-rIR" -> pozicija = 26
            "nl-rBE" -> pozicija = 4
            "az-rAZ" -> pozicija = 2
            "et-rEE" -> pozicija =17
            "lt-rLT" -> pozicija =34
            "lv-rLV" -> pozicija =33
            "kk-rKZ" -> pozicija =32
            "sl-rSI" -> pozicija =52
        }

        setLocaleBezRecreate() //bez recreata da se popunje array sa zastavicama
        // Only queued here. The apply() after the launch counter update below writes it to disk.
        editor.putString("Regija", regija)

        // A colored status bar needs API 21; older versions keep the theme's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.statusBarRed)
        }

        // Read after the locale is applied, so labels appear in the chosen language.
        jezici = resources.getStringArray(R.array.jeziciArray)
        instaliraniJezici = ArrayList<Int>()
        setContentView(R.layout.activity_uvod)

        // One shared instance works for all three views; it only animates the touched view.
        val myTouchListener = MyTouchListener()
        // The touch listener returns false, so the click listeners set below still fire on these
        // views.
        findViewById<View>(R.id.flag).setOnTouchListener(myTouchListener)
        findViewById<View>(R.id.palac).setOnTouchListener(myTouchListener)
        findViewById<View>(R.id.vibrator).setOnTouchListener(myTouchListener)

        findViewById<View>(R.id.topLista).setOnClickListener(this)
        findViewById<View>(R.id.dostignuca).setOnClickListener(this)
        findViewById<View>(R.id.sign_in_button).setOnClickListener(this)
        findViewById<View>(R.id.sign_out_button).setOnClickListener(this)

        findViewById<View>(R.id.flag).setOnClickListener{zemlja()}
        findViewById<View>(R.id.pregledajZnakove).setOnClickListener{pregledajZnakove()}
        findViewById<View>(R.id.palac).setOnClickListener{palac()}
        findViewById<View>(R.id.test1).setOnClickListener{pocniTest1()}
        findViewById<View>(R.id.test2).setOnClickListener{pocniTest2()}
        findViewById<View>(R.id.test3).setOnClickListener{pocniTest3()}
        findViewById<View>(R.id.vibrator).setOnClickListener{vibriraj()}
        findViewById<View>(R.id.privacyButton).setOnClickListener{privacyButtonClicked()}

        // Each row is drawn by MyAdapter, which reads jezici, instaliraniJezici and pozicija from
        // this activity.
        findViewById<ListView>(R.id.odabirJezika).adapter =
            MyAdapter(this,
                    R.layout.custom_list_item,
                    jezici)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //promijeni boju edge efekta na AccentColor
            tintEdgeEffect(findViewById(R.id.odabirJezika), ContextCompat.getColor(this, R.color.colorAccent))
        }
        // Scrolls the language list so the current region's row is in view.
        findViewById<ListView>(R.id.odabirJezika).setSelection(pozicija)
        // Position to app mapping. Each case names the package that serves the row and the region
        // code handed to it. Rows served by this package switch locale in place through
        // ifAppInstalled. Keep these positions in step with pozicija in onCreate and with the
        // lists in kojeSuAppInstalled.
        findViewById<ListView>(R.id.odabirJezika).onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    when(position) {
                        0 ->  ifAppInstalled("com.talrevo.brazilska","es-rAR")
                        1 ->  ifAppInstalled("com.talrevo.trafficsignsen","  -r  ")
                        2 ->  ifAppInstalled("com.talrevo.iran","az-rAZ")
                        3 ->  ifAppInstalled("com.talrevo.znakovi","be")
                        4 ->  ifAppInstalled("com.talrevo.iran","nl-rBE")
                        5 ->  ifAppInstalled("com.talrevo.znakovi","bs")
                        6 ->  ifAppInstalled("com.talrevo.brazilska","pt-rBR")
                        7 ->  ifAppInstalled("com.talrevo.znakovi","bg")
                        8 ->  ifAppInstalled("com.talrevo.brazilska","fr-rCA")
                        9 ->  ifAppInstalled("com.talrevo.brazilska","es-rCL")
                        10 -> ifAppInstalled("com.talrevo.trafficsignsen","zh-rCN")
                        11 -> ifAppInstalled("com.talrevo.brazilska","es-rCO")
                        12 -> ifAppInstalled("com.talrevo.trafficsigns","sr-rME")
                        13 -> ifAppInstalled("com.example.srpska","cs")
                        14 -> ifAppInstalled("com.example.srpska","da")
                        15 -> ifAppInstalled("com.talrevo.znakovi","de")
                        16 -> ifAppInstalled("com.talrevo.znakovi","el")
                        17 -> ifAppInstalled("com.talrevo.iran","et-rEE")
                        18 -> ifAppInstalled("com.talrevo.znakovi","es")
                        19 -> ifAppInstalled("com.talrevo.trafficsigns","fr-rFR")
                        20 -> ifAppInstalled("com.talrevo.trafficsigns","ar-rFR")
                        21 -> ifAppInstalled("com.talrevo.irska","ka-rGE")
                        22 -> ifAppInstalled("com.talrevo.znakovi","hr")
                        23 -> ifAppInstalled("com.talrevo.indija","en-rIN")
                        24 -> ifAppInstalled("com.talrevo.indija","hi-rIN")
                        25 -> ifAppInstalled("com.talrevo.trafficsignsen","in-rID")
                        26 -> ifAppInstalled("com.talrevo.iran","fa-rIR")
                        27 -> ifAppInstalled("com.talrevo.irska","en-rIE")
                        28 -> ifAppInstalled("com.example.srpska","is")
                        29 -> ifAppInstalled("com.talrevo.afrika","iw-rIL")
                        30 -> ifAppInstalled("com.talrevo.znakovi","it")
                        31 -> ifAppInstalled("com.talrevo.trafficsignsen","ja-rJP")
                        32 -> ifAppInstalled("com.talrevo.iran","kk-rKZ")
                        33 -> ifAppInstalled("com.talrevo.iran","lv-rLV")
                        34 -> ifAppInstalled("com.talrevo.iran","lt-rLT")
                        35 -> ifAppInstalled("com.talrevo.trafficsigns","hu-rHU")
                        36 -> ifAppInstalled("com.talrevo.indija","mk-rMK")
                        37 -> ifAppInstalled("com.talrevo.malezija", "  -r  ")
                        38 -> ifAppInstalled("com.talrevo.malezija", "ms-rMY")
                        39 -> ifAppInstalled("com.talrevo.brazilska", "es-rMX")
                        40 -> ifAppInstalled("com.talrevo.indija", "ro-rMD")
                        41 -> ifAppInstalled("com.example.srpska", "nl")
                        42 -> ifAppInstalled("com.talrevo.trafficsignsen", "en-rNZ")
                        43 -> ifAppInstalled("com.talrevo.znakovi", "no")
                        44 -> ifAppInstalled("com.talrevo.trafficsigns", "de-rAT")
                        45 -> ifAppInstalled("com.talrevo.trafficsigns", "pl-rPL")
                        46 -> ifAppInstalled("com.example.srpska", "pt")
                        47 -> ifAppInstalled("com.talrevo.afrika", "en-rZA")
                        48 -> ifAppInstalled("com.talrevo.afrika", "af-rZA")
                        49 -> ifAppInstalled("com.example.srpska", " ")
                        50 -> ifAppInstalled("com.talrevo.znakovi", "ro")
                        51 -> ifAppInstalled("com.talrevo.znakovi", "ru")
                        52 -> ifAppInstalled("com.talrevo.iran", "sl-rSI")
                        53 -> ifAppInstalled("com.example.srpska", "sk")
                        54 -> ifAppInstalled("com.talrevo.trafficsignsen", "ko-rKR")
                        55 -> ifAppInstalled("com.talrevo.znakovi", "sr")
                        56 -> ifAppInstalled("com.talrevo.trafficsigns", "  -r  ")
                        57 -> ifAppInstalled("com.example.srpska", "de")
                        58 -> ifAppInstalled("com.talrevo.trafficsigns", "fr-rCH")
                        59 -> ifAppInstalled("com.talrevo.trafficsigns", "it-rCH")
                        60 -> ifAppInstalled("com.example.srpska", "fi")
                        61 -> ifAppInstalled("com.talrevo.znakovi", "sv")
                        62 -> ifAppInstalled("com.talrevo.malezija", "en-rTH")
                        63 -> ifAppInstalled("com.talrevo.malezija", "th-rTH")
                        64 -> ifAppInstalled("com.talrevo.trafficsigns", "tr-rTR")
                        65 -> ifAppInstalled("com.talrevo.znakovi", "uk")
                        66 -> ifAppInstalled("com.talrevo.trafficsigns", "en-rGB")
                        67 -> ifAppInstalled("com.talrevo.brazilska", "en-rUS")
                    }
                    // Hides the list after every pick, including picks that only show the download
                    // dialog.
                    findViewById<View>(R.id.odabirJezikaLinearLayout).visibility = View.GONE
        }

        // Vibration defaults to on when the preference was never written.
        if (sharedPreferences.getBoolean("Vibracija",true)) {
            findViewById<ImageButton>(R.id.vibrator).setImageResource(R.drawable.vibrate)
        } else {
            findViewById<ImageButton>(R.id.vibrator).setImageResource(R.drawable.vibrateno)
        }

        //POPUP
        var ukljucioPuta = sharedPreferences.getInt("UkljucioPuta", 0) + 1
        // Counts activity creations, including the restart that setLocale triggers. This apply()
        // also commits the "Regija" put queued earlier.
        editor.putInt("UkljucioPuta", ukljucioPuta).apply()
        // Every 4th launch from 4 to 36 shows one of four messages in rotation. For example,
        // launch 20 shows PopUp1 and launch 24 shows PopUp2; after 36 none appear.
        if (ukljucioPuta == 4 || ukljucioPuta == 20 || ukljucioPuta == 36) {
            textPopUps = resources.getString(R.string.PopUp1)
            popup()
        }
        if (ukljucioPuta == 8 || ukljucioPuta == 24) {
            textPopUps = resources.getString(R.string.PopUp2)
            popup()
        }
        if (ukljucioPuta == 12 || ukljucioPuta == 28) {
            textPopUps = resources.getString(R.string.PopUp3)
            popup()
        }
        if (ukljucioPuta == 16 || ukljucioPuta == 32) {
            textPopUps = resources.getString(R.string.PopUp4)
            popup()
        }

        if (regija !in ZemljeSaTest2) {
            findViewById<View>(R.id.test2).visibility = View.GONE
            var myTestText = resources.getString(R.string.UvodTest)
            myTestText = myTestText.substring(0,myTestText.length-2)
            findViewById<TextView>(R.id.test1Text).text = myTestText
            findViewById<ImageView>(R.id.test1Slika).visibility = View.GONE
            findViewById<ImageView>(R.id.test3Slika).visibility = View.GONE
        }

        // Runs on every creation, so the consent status is re-queried on each launch.
        checkAdConsent()

        // Defaults to true, so the first launch tries to connect. isGooglePlayServicesAvailable
        // rewrites both the field and the preference.
        povezujSeNaGPGames = sharedPreferences.getBoolean("povezujSeNaGPGames",true)
        if (povezujSeNaGPGames) {
            if (isGooglePlayServicesAvailable(false)) {
                // The client is built only when Play services are usable (startSignInIntent builds
                // it once they become so). signInSilently, startSignInIntent and signOut
                // dereference it with !!.
                val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build()
                mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the pulse on the crossroads button updates after the user
        // returns from the store.
        ifCrossRoadsInstaled()
        // The interactive prompt can come from here on a failed silent sign-in, but only once
        // until signOut clears "pitaoZaSignIn".
        if (povezujSeNaGPGames) signInSilently()
    }

    override fun onBackPressed() {
        // Back first closes the language list when it is open, and only finishes the activity when
        // it is already hidden.
        if (findViewById<View>(R.id.odabirJezikaLinearLayout).visibility == View.VISIBLE) {
            findViewById<View>(R.id.odabirJezikaLinearLayout).visibility = View.GONE
        } else {
            finish()
        }
    }

    /**
     * Leaderboard and achievements need an account. Without one, the tap starts interactive
     * sign-in instead of opening the screen.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.sign_in_button) {
            startSignInIntent()
        } else if (v.id == R.id.sign_out_button) {
            signOut()
        } else if (v.id == R.id.topLista) {
            if (isSignedIn) {
                showLeaderboard()
            } else {
                startSignInIntent()
            }
        } else if (v.id == R.id.dostignuca) {
            if (isSignedIn) {
                showAchievements()
            } else {
                startSignInIntent()
            }
        }
    }

    private fun pregledajZnakove() {
        // Opens the sign browser with a slide-in-from-right transition.
        val pregledajZnakoveIntent = Intent(this,SliciceActivity::class.java)
        startActivity(pregledajZnakoveIntent)
        overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
    }

    private fun pocniTest1() {
        // Same transition as the other screens opened from here.
        val testIntent = Intent(this,TestActivity::class.java)
        startActivity(testIntent)
        overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
    }

    private fun pocniTest2() {
        val testIntent = Intent(this,PitanjaActivity::class.java)
        startActivity(testIntent)
        overridePendingTransition(R.anim.dolazisdesna, R.anim.izlazinalevo)
    }

    private fun pocniTest3() {
        // An empty region code is passed, so the crossroads app is opened or offered for download
        // without a language extra.
        ifAppInstalled("com.talrevo.crossroads","")
    }

    private fun zemlja() {
        // Refreshes installed apps before the list is shown, so greyed rows match what is
        // installed now.
        kojeSuAppInstalled()
        findViewById<View>(R.id.odabirJezikaLinearLayout).visibility = View.VISIBLE
    }

    /**
     * Toggles the "Vibracija" preference and swaps the icon. Turning it on also vibrates for 300
     * ms as feedback.
     */
    private fun vibriraj() {
        if (sharedPreferences.getBoolean("Vibracija", true)) {
            editor.putBoolean("Vibracija", false)
            findViewById<ImageButton>(R.id.vibrator).setImageResource(R.drawable.vibrateno)
            Toast.makeText(baseContext, R.string.VibracijaOFF, Toast.LENGTH_SHORT).show()
        } else {
            editor.putBoolean("Vibracija",true)
            findViewById<ImageButton>(R.id.vibrator).setImageResource(R.drawable.vibrate)
            val vibrator = (getSystemService(Context.VIBRATOR_SERVICE)) as Vibrator
            // API 26 and later need a VibrationEffect; older versions use the duration-only call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(300,VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(300)
            }
            Toast.makeText(baseContext, R.string.VibracijaON, Toast.LENGTH_SHORT).show()
        }
        // A single apply() writes whichever branch's put ran.
        editor.apply()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Inflates a new activity_uvod layout for the new configuration.
        setContentView(R.layout.activity_uvod)
    }

    //region Languages Array and Change Language
    inner class MyAdapter(context: Context, textViewResourceId: Int, objects: Array<String>)
        : ArrayAdapter<String>(context, textViewResourceId, objects) {

        /**
         * Inflates a new row on every call rather than reusing convertView. Rows not in
         * instaliraniJezici get a fully desaturated flag and grey text, and the row at pozicija
         * gets a light blue background.
         */
        private fun getCustomView(position: Int, parent: ViewGroup): View {
            val inflater = layoutInflater
            val row = inflater.inflate(R.layout.custom_list_item, parent, false)
            row.findViewById<TextView>(R.id.tvLanguage).text = jezici[position]

            if (!instaliraniJezici.contains(position)) {
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                val filter = ColorMatrixColorFilter(matrix)
                row.findViewById<ImageView>(R.id.imgLanguage).colorFilter = filter
                row.findViewById<TextView>(R.id.tvLanguage).setTextColor(Color.GRAY)
            }

            if (position == pozicija) {
                row.setBackgroundResource(R.color.colorBlueLight)
            }

            // Flags are looked up by name from the row index, e.g. row 26 loads drawable "flag26".
            // A missing name gives id 0.
            val resourceId = resources.getIdentifier("flag" + position, "drawable", packageName)
            row.findViewById<ImageView>(R.id.imgLanguage).setImageResource(resourceId)
            return row
        }

        /**
         * Both the drop-down view and the normal view draw the same custom row.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {  //VIEW WHEN CLICKED
            return getCustomView(position, parent)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View { //NORMAL VIEW
            return getCustomView(position, parent)
        }
    }

    /**
     * Shrinks a pressed view to 60% over 250 ms and restores it on release.
     */
    inner class MyTouchListener : View.OnTouchListener { //SHRINK BUTTONS
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.animate().scaleX(0.6f).setDuration(250).start()
                    v.animate().scaleY(0.6f).setDuration(250).start()
                }
                // Cancels the running shrink first, so the grow animation starts from the current
                // scale.
                MotionEvent.ACTION_UP -> {
                    v.animate().cancel()
                    v.animate().scaleX(1f).setDuration(250).start()
                    v.animate().scaleY(1f).setDuration(250).start()
                }
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // receives the tap.
            return false
        }
    }

    private fun setLocale() {
        // Persisted with apply() before restarting, because the restarted activity has no
        // "NoviJezik" extra and reads "Regija" from preferences.
        editor.putString("Regija", regija).apply()
        // Example: "lv-rLV" gives language "lv" and country "LV". A code shorter than five
        // characters would throw here.
        val locale = Locale(regija!!.substring(0,2),regija!!.substring(4))
        Locale.setDefault(locale)
        val metrics = resources.displayMetrics
        val configuration = resources.configuration
        // setLocale on Configuration exists from API 24; older versions assign the deprecated
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale)
        } else {
            configuration.locale = locale
        }
        resources.updateConfiguration(configuration, metrics)
        // Finishing and starting a fresh instance rebuilds every view and string in the new
        // language.
        finish()
        startActivity(Intent(this, UvodActivity::class.java))
    }
    //endregion

    private fun setLocaleBezRecreate() {
        // Same locale steps as setLocale, but without saving or restarting. onCreate calls it
        // before any resources load.
        val locale = Locale(regija!!.substring(0,2),regija!!.substring(4))
        Locale.setDefault(locale)
        val metrics = resources.displayMetrics
        val configuration = resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale)
        } else {
            configuration.locale = locale
        }
        resources.updateConfiguration(configuration, metrics)
    }

    private fun popup() {
        // Full-screen styled dialog without a title that shows textPopUps.
        val dialog = Dialog(this, R.style.DialogThemeStatusBarRed)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup)
        dialog.findViewById<TextView>(R.id.textOdPopUpa).text = textPopUps
        val dialogButton = dialog.findViewById<Button>(R.id.dismissPopUp)
        dialogButton.setOnClickListener(PopupClickListener(dialog))
        dialog.show()
    }

    /**
     * Closes the dialog it was built with on any click.
     */
    private class PopupDismissListener(val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    private class DialogDismissListener(val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * When uri is this app's own package, the region is applied here and the activity restarts.
     * Otherwise the target app is launched with the code in "NoviJezik". If it is missing, a
     * dialog offers to open its store page.
     */
    private fun ifAppInstalled(uri: String, regija: String) {
        if (uri == packageName) {
            this.regija = regija
            setLocale()
        } else {
            try {
                // Throws NameNotFoundException when the package is not installed, which selects
                // the download dialog below.
                packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
                val launchIntent = packageManager.getLaunchIntentForPackage(uri)
                launchIntent!!.putExtra("NoviJezik", regija)
                // The target starts as a fresh task, and this activity finishes, so the switch
                // does not return here on Back.
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                finish()
                startActivity(launchIntent)
            } catch (e: PackageManager.NameNotFoundException) {
                val dialog = Dialog(this, R.style.DialogThemeStatusBarRed)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog)
                // The crossroads app gets its own download wording; language apps share the
                // "download more" texts.
                if (uri == "com.talrevo.crossroads") {
                    dialog.findViewById<TextView>(R.id.textNaslova).setText(R.string.downloadApp)
                    dialog.findViewById<TextView>(R.id.textMessage).setText(R.string.downloadAppText)
                } else {
                    dialog.findViewById<TextView>(R.id.textNaslova).setText(R.string.downloadMore)
                    dialog.findViewById<TextView>(R.id.textMessage).setText(R.string.downloadMoreText)
                }

                val dialogButton = dialog.findViewById<TextView>(R.id.ButtonNO)
                dialogButton.setOnClickListener(IfAppInstalledClickListener(dialog))

                val dialogButton2 = dialog.findViewById<TextView>(R.id.ButtonYES)
                dialogButton2.setOnClickListener {
                    dialog.dismiss()
                    try {
                        // Opens the store app through the market scheme. If no activity handles
                        // it, the exception falls back to the web store page.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$uri")))
                    } catch (e: Exception) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$uri")))
                    }
                }
                dialog.show()
            }
        }
    }

    /**
     * Pulses the crossroads button while that app is missing and stops the pulse once it is
     * installed.
     */
    private fun ifCrossRoadsInstaled() {
        try {
            packageManager.getPackageInfo("com.talrevo.crossroads", PackageManager.GET_ACTIVITIES)
            val im = findViewById<LinearLayout>(R.id.test3)
            im.clearAnimation()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            val animation = AnimationUtils.loadAnimation(this, R.anim.pulse_sporo)
            val im = findViewById<LinearLayout>(R.id.test3)
            im.startAnimation(animation)
        }
    }

    /**
     * Rebuilds instaliraniJezici from scratch. Each installed package adds the rows it serves in
     * the item click handler; a missing package adds nothing and logs the exception. Example: with
     * only "com.talrevo.irska" installed the list becomes 21 and 27, and all other rows are drawn
     * grey.
     */
    private fun kojeSuAppInstalled() {
        val pm = packageManager
        instaliraniJezici.clear()

        try {
            pm.getPackageInfo("com.talrevo.znakovi", PackageManager.GET_ACTIVITIES)
            instaliraniJezici.addAll(Arrays.asList(3,5,7,15,16,18,22,30,43,50,51,55,61,65))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        try {
            pm.getPackageInfo("com.talrevo.trafficsigns", PackageManager.GET_ACTIVITIES)
            instaliraniJezici.addAll(Arrays.asList(12,19,20,35,44,45,56,58,59,64,66))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        try {
            pm.getPackageInfo("com.talrevo.iran", PackageManager.GET_ACTIVITIES)
            // These are the same rows pozicija takes in onCreate, so the current region's row is
            // never grey while this package is installed.
            instaliraniJezici.addAll(Arrays.asList(2,4,17,26,32,33,34,52))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        try {
            pm.getPackageInfo("com.example.srpska", PackageManager.GET_ACTIVITIES)
            instaliraniJezici.addAll(Arrays.asList(13,14,28,41,46,49,53,57,60))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        try {
            pm.getPackageInfo("com.talrevo.trafficsignsen", PackageManager.GET_ACTIVITIES)
            instaliraniJezici.addAll(Arrays.asList(1,10,25,31,42,54))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        try {
            pm.getPackageInfo("com.talrevo.brazilska", PackageManager.GET_ACTIVITIES)
            instaliraniJezici.addAll(Arrays.asList(0,6,8,9,11,39,67))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        try {
            pm.getPackageInfo("com.talrevo.afrika", PackageManager.GET_ACTIVITIES)
            instaliraniJezici.addAll(Arrays.asList(29,47,48))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        try {
            pm.getPackageInfo("com.talrevo.indija", PackageManager.GET_ACTIVITIES)
            instaliraniJezici.addAll(Arrays.asList(23,24,36,40))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        try {
            pm.getPackageInfo("com.talrevo.irska", PackageManager.GET_ACTIVITIES)
            instaliraniJezici.addAll(Arrays.asList(21,27))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        try {
            pm.getPackageInfo("com.talrevo.malezija", PackageManager.GET_ACTIVITIES)
            instaliraniJezici.addAll(Arrays.asList(37,38,62,63))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun palac() {
        // Dialog with rate, share and dismiss buttons. Tapping outside also closes it.
        val dialog = Dialog(this, R.style.DialogThemeStatusBarRed)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.rate_us)
        dialog.setCanceledOnTouchOutside(true)
        // Fills the app name into the SvidaVamSe template.
        dialog.findViewById<TextView>(R.id.textOdRate).text = resources.getString(R.string.SvidaVamSe,getString(R.string.app_name))

        val rate = dialog.findViewById<Button>(R.id.rateButton)
        rate.setOnClickListener {
            dialog.dismiss()
            try {
                // The thanks toast only shows when the market intent starts. The web fallback
                // shows none.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                Toast.makeText(this@UvodActivity, R.string.ThanksForRate, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }

        val shareButton = dialog.findViewById<Button>(R.id.shareButton)
        shareButton.setOnClickListener {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                val shareSubject = resources.getString(R.string.app_name)
                // The share text is the Recomand template with the app name, followed by this
                // app's store link.
                val sharePlotText = getString(R.string.Recomand,getString(R.string.app_name))+"https://play.google.com/store/apps/details?id=$packageName\n\n"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharePlotText)
                // Errors from building or starting the share chooser are swallowed, and the dialog
                // still closes after either path.
                startActivity(Intent.createChooser(shareIntent, "choose one"))
                Toast.makeText(this@UvodActivity, R.string.ThanksForSharing, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
            }
            dialog.dismiss()
        }

        val dialogButton = dialog.findViewById<Button>(R.id.dismissRateUS)
        dialogButton.setOnClickListener(PalacClickListener(dialog))
        dialog.show()
    }

    private class RateDismissListener(val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    //region Google Play Games
    private fun showAchievements() {

        // Does nothing until onConnected has created the achievements client. Failures show a
        // toast with the status code.
        if (mAchievementsClient != null) {
            mAchievementsClient!!.achievementsIntent
                    .addOnSuccessListener { intent -> startActivityForResult(intent, RC_UNUSED) }
                    .addOnFailureListener { e -> handleException(e, getString(R.string.achievements_exception)) }
        }
    }

    private fun showLeaderboard() {

        if (mLeaderboardsClient != null) {
            // Opens the leaderboard named by the leaderboard_best_of string; a failure goes to
            // handleException.
            mLeaderboardsClient!!.getLeaderboardIntent(getString(R.string.leaderboard_best_of))
                    .addOnSuccessListener { intent -> startActivityForResult(intent, RC_UNUSED) }
                    .addOnFailureListener { e -> handleException(e, getString(R.string.leaderboards_exception)) }
        }
    }

    private fun signInSilently() {
        // Completes on this activity's lifecycle. On success the account is passed to onConnected.
        // On failure the interactive prompt opens at most once, tracked by "pitaoZaSignIn", and
        // the UI shows the signed-out state.
        mGoogleSignInClient!!.silentSignIn().addOnCompleteListener(this,
                OnCompleteListener { task ->
                    if (task.isSuccessful) {
                        onConnected(task.result!!)
                    } else {
                        if (!sharedPreferences.getBoolean("pitaoZaSignIn",false)) {
                            startSignInIntent()
                            editor.putBoolean("pitaoZaSignIn", true).apply()
                        }
                        onDisconnected()
                    }
                })
    }

    private fun startSignInIntent() {
        // The true argument shows Google's resolution dialog when Play services need user action;
        // nothing starts until they are usable.
        if (isGooglePlayServicesAvailable(true)) {
            // Created lazily here in case onCreate skipped it because Play services were
            // unavailable then.
            if (mGoogleSignInClient == null) mGoogleSignInClient = GoogleSignIn.getClient(this,
                    GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build())
            startActivityForResult(mGoogleSignInClient!!.signInIntent, RC_SIGN_IN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == RC_SIGN_IN) {
            // Only the sign-in request is handled. getResult throws ApiException on a failed or
            // cancelled sign-in, which becomes a toast.
            val task = GoogleSignIn.getSignedInAccountFromIntent(intent)

            try {
                val account = task.getResult(ApiException::class.java)
                onConnected(account!!)
            } catch (apiException: ApiException) {
                Toast.makeText(this, getString(R.string.signin_other_error,apiException.message), Toast.LENGTH_LONG).show()
            }

        }
    }

    private fun signOut() {
        // Clearing "pitaoZaSignIn" lets the next failed silent sign-in prompt interactively again.
        mGoogleSignInClient!!.signOut().addOnCompleteListener(this,
                OnCompleteListener {
                    editor.putBoolean("pitaoZaSignIn", false).apply()
                    onDisconnected()
                })
    }


    private fun onConnected(googleSignInAccount: GoogleSignInAccount) {
        // Both clients are bound to this account. showAchievements and showLeaderboard stay no-ops
        // until they exist.
        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount)
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount)
        // Play Games popups, such as achievement unlocks, attach to this activity's content view.
        Games.getGamesClient(this, googleSignInAccount).setViewForPopups(window.decorView.findViewById(android.R.id.content))

        findViewById<SignInButton>(R.id.sign_in_button).visibility = View.GONE
        findViewById<Button>(R.id.sign_out_button).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.topLista).setImageResource(R.drawable.games_leaderboards_green)
        findViewById<ImageView>(R.id.dostignuca).setImageResource(R.drawable.games_achievements_green)
    }

    /**
     * Only resets buttons and icons; the existing clients are kept.
     */
    private fun onDisconnected() {

        findViewById<SignInButton>(R.id.sign_in_button).visibility = View.VISIBLE
        findViewById<Button>(R.id.sign_out_button).visibility = View.GONE
        findViewById<ImageView>(R.id.topLista).setImageResource(R.drawable.games_leaderboards_grey)
        findViewById<ImageView>(R.id.dostignuca).setImageResource(R.drawable.games_achievements_grey)
    }

    private fun handleException(e: Exception, details: String) {
        // Stays 0 unless the exception is an ApiException carrying a status code.
        var status = 0

        if (e is ApiException) {
            status = e.statusCode

        }
        Toast.makeText(this,getString(R.string.status_exception_error,details,status,e),Toast.LENGTH_LONG).show()
    }
    //endregion


    // GDPR and Privacy Statement
    private fun privacyButtonClicked() {
        // Shows the privacy policy in a WebView inside an alert dialog. The page starts loading
        // before the client is set.
        val builder = AlertDialog.Builder(this)
        val webView = WebView(this)

        webView.loadUrl("https://privacy-policy.example/app")

        // links open inside the dialog's WebView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and later use the request-based client; older versions use the URL-based one.
            webView.webViewClient = PrivacyWebViewClientRequest(this, webView)
        } else {
            webView.webViewClient = PrivacyWebViewClientUrl(this, webView)
        }
        builder.run{
                setView(webView)
                setPositiveButton(android.R.string.ok, PrivacyDismissClickListener)
            }

        val consentInformation = ConsentInformation.getInstance(applicationContext)
        // The personalized ads button is only added when the consent SDK places the user in the
        // EEA or cannot tell.
        if (consentInformation.isRequestLocationInEeaOrUnknown) {
            builder.setNegativeButton(R.string.PersonalizedAdConsent) { _, _ ->
                displayConsentForm()
            }
        }
        builder.show()
    }

    /**
     * Initializes ads, then asks the consent SDK for this publisher's status. A known status goes
     * into adsExtras; UNKNOWN opens the consent form; an update failure leaves adsExtras
     * unchanged.
     */
    private fun checkAdConsent() {

        MobileAds.initialize(this@UvodActivity,getString(R.string.add_app_id))
        val consentInformation = ConsentInformation.getInstance(this@UvodActivity)
        val publisherIds = arrayOf(getString(R.string.publisher_id))
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                when (consentStatus) {
                    ConsentStatus.PERSONALIZED -> adsExtras.putString("npa","0")
                    ConsentStatus.NON_PERSONALIZED -> adsExtras.putString("npa","1")
                    ConsentStatus.UNKNOWN -> displayConsentForm()
                }
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {}
        })
    }

    private fun displayConsentForm() {
        // Builds a consent form with personalized and non-personalized options and loads it
        // asynchronously. The form only shows after loading, and only while the activity is still
        // alive.
        val privacyUrl = URL("https://privacy-policy.example/app")
        consentForm = ConsentForm.Builder(this, privacyUrl)
                .withListener(object : ConsentFormListener() {
                    override fun onConsentFormLoaded() {
                        super.onConsentFormLoaded()
                        // isDestroyed exists from API 17, so older versions check isFinishing
                        // only.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!isFinishing && !isDestroyed) consentForm?.show()
                        } else {
                            if (!isFinishing) consentForm?.show()
                        }
                    }

                    override fun onConsentFormError(reason: String?) {
                        super.onConsentFormError(reason)
                        val consentInformation = ConsentInformation.getInstance(this@UvodActivity)
                        // A load error records PERSONALIZED in the consent SDK, while adsExtras is
                        // left as it was.
                        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)
                    }

                    override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
                        super.onConsentFormClosed(consentStatus, userPrefersAdFree)
                        // When the user chose ad-free, no "npa" value is written. Otherwise the
                        // status is mapped, with UNKNOWN treated like PERSONALIZED ("0").
                        if (userPrefersAdFree == null || !userPrefersAdFree) {
                            when (consentStatus) {
                                ConsentStatus.PERSONALIZED -> adsExtras.putString("npa","0")
                                ConsentStatus.NON_PERSONALIZED -> adsExtras.putString("npa","1")
                                ConsentStatus.UNKNOWN -> adsExtras.putString("npa","0")
                            }
                        }
                     }
                }).withPersonalizedAdsOption()
                  .withNonPersonalizedAdsOption()
                  .build()
        consentForm?.load()
    }

    /**
     * Each check also persists the result. A failure turns off auto-connect for later launches
     * until a later check succeeds, e.g. from the sign-in button.
     */
    private fun isGooglePlayServicesAvailable(pokaziDialog: Boolean): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(applicationContext)
        if (result != ConnectionResult.SUCCESS) {
            // The dialog appears only when asked for and when the user can fix the problem, e.g.
            // by updating Play services.
            if (pokaziDialog && googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, RC_GPSERVICE_AVAILABILITY).show()
            }
            povezujSeNaGPGames = false
            editor.putBoolean("povezujSeNaGPGames", false).apply()
            return false
        }
        povezujSeNaGPGames = true
        editor.putBoolean("povezujSeNaGPGames", true).apply()
        return true
    }

    // recolors the overscroll glow of a scrollable view through its private EdgeEffect fields
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun tintEdgeEffect(scrollableView: View, @ColorInt color: Int): Boolean {
        // For each field name the loop walks up from the view's class until a superclass declares
        // it. It tints that EdgeEffect and stops searching for that name. Returns true if at least
        // one of the four was tinted.
        var outcome = false
        for (name in arrayOf("mEdgeGlowTop", "mEdgeGlowBottom", "mEdgeGlowLeft", "mEdgeGlowRight")) {
            var clazz: Class<*>? = scrollableView.javaClass
            while (clazz != null) {
                try {
                    val edgeGlowField: Field = clazz.getDeclaredField(name)
                    // The fields are private, so access must be forced before get() can read them.
                    edgeGlowField.isAccessible = true
                    val edgeGlow = edgeGlowField.get(scrollableView) as EdgeEffect
                    edgeGlow.setColor(color)
                    outcome = true
                    break
                } catch (e: Exception) {
                    // Any failure moves to the superclass: a missing field, a refused access or a
                    // value that is not an EdgeEffect. The search ends when the superclass is
                    // null.
                    clazz = clazz?.superclass
                }
            }
        }
        return outcome
    }

}
