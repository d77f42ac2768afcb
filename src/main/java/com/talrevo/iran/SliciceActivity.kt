/*
 * Shows every picture as a small thumbnail in a scrollable grid of four per row, and tapping one
 * opens MainActivity with that picture's index. onCreate reads the region preference and sets the
 * locale first, so the string arrays and app name come back localized, and then it builds the grid
 * in code. requestAdMob only prepares the interstitial. onResume loads it, and homeClick shows it
 * when the user leaves. The shared onTouch shrinks any pressed button or thumbnail while it is
 * held down.
 */
package com.talrevo.iran

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EdgeEffect
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow

import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import java.util.Locale

class SliciceActivity : Activity(), View.OnTouchListener {

    /**
     * Both are lateinit and assigned only by requestAdMob in onCreate, which runs before onResume
     * and before any click reads them.
     */
    private lateinit var backInterstitialAd: InterstitialAd
    private lateinit var adRequest: AdRequest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slicice)
        findViewById<ImageButton>(R.id.home).setOnTouchListener(this)
        findViewById<ImageButton>(R.id.home).setOnClickListener {
            homeClick()
        }
        //shared preference
        val myPrefs = PreferenceManager.getDefaultSharedPreferences(this)

        // With the default "fa-rIR", setLocaleBezRecreate builds the locale fa_IR.
        setLocaleBezRecreate(myPrefs.getString("Regija", "fa-rIR"))
        val resultArraySlika: Array<String>

        val baseContextZaSlicice = baseContext
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//statusna boja
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = ContextCompat.getColor(this, R.color.statusBarRed)
            }
            resultArraySlika = resources.getStringArray(R.array.slike)
            val resursiBaze = baseContextZaSlicice.resources
            val displayMetrics = resursiBaze.displayMetrics
            val height = displayMetrics.heightPixels
            val glavniLay = LinearLayout(baseContextZaSlicice)
            val scrollSlike = ScrollView(baseContextZaSlicice)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //EDGE Effect na oba kraja
            tintEdgeEffect(scrollSlike, ContextCompat.getColor(this, R.color.colorAccent))
        }
            val tablicaSlike = TableLayout(baseContextZaSlicice)
            val linearUkliniGlavni = findViewById<LinearLayout>(R.id.slicice)
            //ekran podeljen na 7 delova zato sto je 1 deo rezerv za linear
            val scrollSlikeParams = TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 7 * 6)
            scrollSlike.layoutParams = scrollSlikeParams
            // The row count comes from the size of odgovoriTacni divided by four and rounded down
            // (40 entries give 10 rows), so slike must have at least that many times four names.
            val brojRedova = resources.getStringArray(R.array.odgovoriTacni).size / 4

            for (i in 0 until brojRedova) {
                val red = TableRow(baseContextZaSlicice)
                for (j in 0..3) {
                    // This is a fresh val on each pass, so each click listener keeps its own
                    // index: row 2, column 1 gives 9.
                    val stisnuoRB = j + i * 4
                    //za tablicaSlika
                    val tableSlikaParams = TableRow.LayoutParams(0,height / 7, 0.25f)
                    tableSlikaParams.gravity = Gravity.CENTER
                    val slikaPosSlicice = ImageView(baseContextZaSlicice)
                    val naziv = resultArraySlika[stisnuoRB]
                    // The drawable is looked up at runtime by the name "maliznak" followed by the
                    // slike entry.
                    val resIdSlika = resources.getIdentifier("maliznak$naziv", "drawable", packageName)
                    slikaPosSlicice.scaleType = ImageView.ScaleType.FIT_CENTER
                    slikaPosSlicice.adjustViewBounds = true
                    slikaPosSlicice.setImageResource(resIdSlika)
                    slikaPosSlicice.setPadding(4, 4, 4, 4)
                    slikaPosSlicice.layoutParams = tableSlikaParams
                    slikaPosSlicice.setOnTouchListener(this)
                    slikaPosSlicice.setOnClickListener(View.OnClickListener {
                        // The index is stored asynchronously under "BilaJeSlika" and is also
                        // passed as the "key" extra.
                        myPrefs.edit().putInt("BilaJeSlika", stisnuoRB).apply()
                        val go = Intent(baseContext, MainActivity::class.java)
                        go.putExtra("key", stisnuoRB)
                        startActivity(go)
                    })
                    red.addView(slikaPosSlicice)
                }
                tablicaSlike.addView(red)
            }

            //dodeljujemo komponente laueoutu
            glavniLay.setBackgroundResource(R.drawable.background)
            // The drawable is mutated first so that the alpha of 30 out of 255 stays with this
            // background and does not change other users of the same resource.
            val pozadina = glavniLay.background.mutate()
            pozadina.alpha = 30
            scrollSlike.addView(tablicaSlike)
            // The built layout replaces the XML content, and the existing slicice container goes
            // below the scroll area.
            this.setContentView(glavniLay)
            glavniLay.orientation = LinearLayout.VERTICAL
            glavniLay.addView(scrollSlike)//tablica sa slikama
            glavniLay.addView(linearUkliniGlavni)
        requestAdMob()
    }


    override fun onResume() {
        super.onResume()
        if (!backInterstitialAd.isLoaded) {
            backInterstitialAd.loadAd(adRequest)
        }
    }


    private fun setLocaleBezRecreate(lang: String?) {
        val jezik = lang!!.substring(0, 2)
        // Expects the form "xx-rYY": the first two characters are the language and the characters
        // after index 4 are the country.
        val zemlja = lang.substring(4)
        val locale = Locale(jezik, zemlja)
        Locale.setDefault(locale)
        val dm = resources.displayMetrics
        val conf = resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale)
        } else {
            conf.locale = locale
        }
        // The locale changes only this activity's resources and is not recreated, so it affects
        // only resource reads that come after it.
        resources.updateConfiguration(conf, dm)
    }

    private fun homeClick(){
        // The ad is shown only if it has already loaded; the activity finishes either way and
        // slides out.
        if (backInterstitialAd.isLoaded) {
            backInterstitialAd.show()
        }
        finish()
        this.overridePendingTransition(R.anim.dolazisleva, R.anim.izlazinadesno)
    }


    //za dugme back
    override fun onBackPressed() {
        homeClick()
    }

    private fun requestAdMob(){
        //dodavanje interstitiala
        backInterstitialAd = InterstitialAd(this) // Request a new interstitial ad
        backInterstitialAd.adUnitId = this.resources.getString(R.string.interstitial_ad_id) // Set the ad unit ID
        adRequest = AdRequest.Builder() // Request a new ad
                .addTestDevice(getString(R.string.deviceID)) // Add this devices' ID
                .addTestDevice(getString(R.string.deviceIDVladislav)) // Add this devices' ID
                .addNetworkExtrasBundle(AdMobAdapter::class.java, UvodActivity.adsExtras)
                .build()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Both calls go to the same view animator, so X and Y shrink together over 250 ms.
                v.animate().scaleX(0.6f).setDuration(250).start()
                v.animate().scaleY(0.6f).setDuration(250).start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Cancels any shrink still running before the scale goes back to full size.
                    v.animate().cancel()
                    v.animate().scaleX(1f).setDuration(250).start()
                    v.animate().scaleY(1f).setDuration(250).start()

            }
        }
        // Returning false leaves the event unconsumed, so the click listeners still fire.
        return false
    }


    // Tint the scroll edge glow through reflection
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun tintEdgeEffect(scrollableView: View, @ColorInt color: Int): Boolean {
        var fieldObject: Any?
        val fieldNames = arrayOf( "mEdgeGlowTop", "mEdgeGlowBottom", "mEdgeGlowLeft", "mEdgeGlowRight" )
        var successfullyTinted = false

        for ( fieldName in fieldNames )
        {
            // Walks from the view's own class up through its superclasses until the named glow
            // field is found, then stops for that name.
            var clazz: Class<*>? = scrollableView.javaClass
            while ( clazz != null )
            {
                try
                {
                    val field = clazz.getDeclaredField( fieldName )
                    field.isAccessible = true
                    fieldObject = field.get( scrollableView )
                    (fieldObject as EdgeEffect ).setColor( color )
                    successfullyTinted = true
                    break
                }
                catch ( ex: Exception )
                {
                    // Any failure, whether the field is absent or not an EdgeEffect, moves on to
                    // the parent class, and it ends once the chain reaches null.
                    clazz = clazz.superclass
                }
            }
        }
        // True if at least one of the four fields was tinted.
        return successfullyTinted
    }
}
