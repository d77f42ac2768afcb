/*
 * Exercises the start menu and the region it picks from the device or the preferences and then
 * saves. It covers the popup shown on some starts and the language list. A list row switches this
 * app's region, opens another installed app or offers a download. The tests also check the
 * vibration switch, rating and sharing, the privacy dialog with its consent buttons, the consent
 * extra on ad requests, Play Games sign-in and the crossroads button. Other apps are faked with
 * instaliraj in Robolectric's package manager.
 */
package com.talrevo.iran

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Vibrator
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UvodActivityTest {

    @After
    fun posle() = ocisti()

    private fun uvod() = pokreni<UvodActivity>().get()

    /**
     * Asks the adapter for a new row view at that position, so a row can be checked whether or not
     * the list has laid it out.
     */
    private fun red(activity: UvodActivity, pozicija: Int): View {
        val lista = activity.findViewById<ListView>(R.id.odabirJezika)
        return lista.adapter.getView(pozicija, null, lista)
    }

    /**
     * Passes the row view, position and id that the list would pass for a real click, then runs
     * the looper for the work the click posts.
     */
    private fun klikniRed(activity: UvodActivity, pozicija: Int) {
        val lista = activity.findViewById<ListView>(R.id.odabirJezika)
        lista.performItemClick(red(activity, pozicija), pozicija, pozicija.toLong())
        idle()
    }

    // The start opens the menu in a supported region and saves it.
    @Test
    @Config(qualifiers = "lt-rLT")
    fun startUzimaRegijuUredjaja() {
        // The device's lt-rLT is in the supported list, so it is saved and the menu's resources
        // switch to that language.
        val activity = uvod()
        assertEquals("lt-rLT", prefs().getString("Regija", null))
        assertEquals("lt", activity.resources.configuration.locales[0].language)
        assertTrue(activity.findViewById<View>(R.id.test2).isShown)
    }

    @Test
    fun regijaVanSpiskaPadaNaIran() {
        // Under the default qualifiers the device's region is not in the list, and fa-rIR is saved
        // instead.
        uvod()
        assertEquals("fa-rIR", prefs().getString("Regija", null))
    }

    @Test
    @Config(qualifiers = "lt-rLT")
    fun sacuvanaRegijaImaPrednost() {
        // A saved region is kept even though the device's own region is supported.
        prefs().edit().putString("Regija", "sl-rSI").apply()
        uvod()
        assertEquals("sl-rSI", prefs().getString("Regija", null))
    }

    @Test
    fun popupSvakogCetvrtogPokretanjaDo36() {
        val ocekivano = mapOf(4 to R.string.PopUp1, 8 to R.string.PopUp2, 12 to R.string.PopUp3, 16 to R.string.PopUp4,
                20 to R.string.PopUp1, 36 to R.string.PopUp1, 5 to null, 40 to null)
        for ((puta, tekst) in ocekivano) {
            // Storing puta - 1 makes this start the puta-th one. Popups come every fourth start
            // and cycle through four texts. Start 20 shows the first again, and start 36 is the
            // ninth popup, so 8 mod 4 = 0 picks PopUp1. Starts 5 and 40 show none.
            prefs().edit().putInt("UkljucioPuta", puta - 1).apply()
            // Clears the last dialog, so a null check sees only this start.
            ShadowDialog.reset()
            uvod()
            val dialog = ShadowDialog.getLatestDialog()
            if (tekst == null) {
                assertNull("start $puta", dialog)
                continue
            }
            assertEquals("start $puta", app.getString(tekst), dialog.findViewById<TextView>(R.id.textOdPopUpa).text.toString())
            dialog.findViewById<View>(R.id.dismissPopUp).performClick()
            assertFalse(dialog.isShowing)
        }
        // mapOf keeps insertion order, so 40 is the last start and the counter ends there.
        assertEquals(40, prefs().getInt("UkljucioPuta", 0))
    }

    // The language list.
    @Test
    fun listaJezikaOznacavaTrenutniISiviNeinstalirane() {
        val activity = uvod()
        // The flag button opens the language list.
        activity.klikni(R.id.flag)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.odabirJezikaLinearLayout).visibility)
        assertEquals(68, activity.findViewById<ListView>(R.id.odabirJezika).adapter.count)
        // Row 26, the saved fa-rIR region, is highlighted. Row 15 is grey because its app is not
        // installed. Row 4 has normal text and no background.
        val iran = red(activity, 26)
        assertEquals(app.getColor(R.color.colorBlueLight), (iran.background as android.graphics.drawable.ColorDrawable).color)
        assertEquals("Iran", iran.findViewById<TextView>(R.id.tvLanguage).text.toString())
        assertEquals(Color.GRAY, red(activity, 15).findViewById<TextView>(R.id.tvLanguage).currentTextColor)
        assertTrue(red(activity, 4).findViewById<TextView>(R.id.tvLanguage).currentTextColor != Color.GRAY)
        assertNull(red(activity, 4).background)
    }

    @Test
    fun redOveAplikacijeMenjaRegijuIPonovoOtvaraMeni() {
        val activity = uvod()
        activity.klikni(R.id.flag)
        // Row 4 belongs to this app. Clicking it saves nl-rBE, closes the list, finishes and
        // starts the menu again in the new region.
        klikniRed(activity, 4)
        assertEquals("nl-rBE", prefs().getString("Regija", null))
        assertTrue(activity.isFinishing)
        assertEquals(UvodActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.odabirJezikaLinearLayout).visibility)
    }

    @Test
    fun redDrugeInstaliraneAplikacijePokreceNjuSaRegijom() {
        // Installing the package behind row 15 takes that row out of grey. A click launches the
        // package with the language code in "NoviJezik" and finishes the menu.
        instaliraj("com.talrevo.znakovi")
        val activity = uvod()
        activity.klikni(R.id.flag)
        assertTrue(red(activity, 15).findViewById<TextView>(R.id.tvLanguage).currentTextColor != Color.GRAY)
        klikniRed(activity, 15)
        val pokrenut = shadowOf(activity).nextStartedActivity
        assertEquals("com.talrevo.znakovi", pokrenut.component!!.packageName)
        assertEquals("de", pokrenut.getStringExtra("NoviJezik"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun redNeinstaliraneAplikacijeNudiPreuzimanje() {
        val activity = uvod()
        activity.klikni(R.id.flag)
        // With row 15's app missing, a click asks to download it; YES starts a store view intent
        // and closes the dialog.
        klikniRed(activity, 15)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.downloadMore), dialog.findViewById<TextView>(R.id.textNaslova).text.toString())
        dialog.findViewById<View>(R.id.ButtonYES).performClick()
        assertEquals("market://details?id=com.talrevo.znakovi", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)

        // Cleared so the null check below sees only what row 0's NO does.
        shadowOf(activity).clearNextStartedActivities()
        klikniRed(activity, 0)
        val drugi = ShadowDialog.getLatestDialog()
        drugi.findViewById<View>(R.id.ButtonNO).performClick()
        assertFalse(drugi.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun nazadPrvoZatvaraListu() {
        val activity = uvod()
        activity.klikni(R.id.flag)
        // Back first closes an open list and keeps the menu; only the second back finishes.
        activity.onBackPressed()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.odabirJezikaLinearLayout).visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    // The vibration switch.
    @Test
    fun prekidacVibracije() {
        val activity = uvod()
        val dugme = activity.findViewById<ImageButton>(R.id.vibrator)
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // Vibration starts on. The first click turns it off with the off icon and toast, and
        // nothing buzzes. The second click turns it on and buzzes for 300 ms.
        activity.klikni(R.id.vibrator)
        assertFalse(prefs().getBoolean("Vibracija", true))
        assertEquals(R.drawable.vibrateno, slikaOd(dugme))
        assertEquals(app.getString(R.string.VibracijaOFF), ShadowToast.getTextOfLatestToast())
        assertFalse(vibrator.isVibrating)
        activity.klikni(R.id.vibrator)
        assertTrue(prefs().getBoolean("Vibracija", false))
        assertEquals(R.drawable.vibrate, slikaOd(dugme))
        assertEquals(app.getString(R.string.VibracijaON), ShadowToast.getTextOfLatestToast())
        assertTrue(vibrator.isVibrating)
        assertEquals(300, vibrator.milliseconds)
    }

    // Rate and share.
    @Test
    fun ocenaIDeljenje() {
        val activity = uvod()
        // The thumb button opens the rate dialog, which names the app; rate opens the store page,
        // shows a thanks toast and closes the dialog.
        activity.klikni(R.id.palac)
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.textOdRate).text.contains(app.getString(R.string.app_name)))
        dialog.findViewById<View>(R.id.rateButton).performClick()
        assertEquals("market://details?id=com.talrevo.iran", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(app.getString(R.string.ThanksForRate), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)

        activity.klikni(R.id.palac)
        dialog = ShadowDialog.getLatestDialog()
        // Share starts a chooser that wraps a send intent whose text opens with the Recomand
        // string formatted with the app name.
        dialog.findViewById<View>(R.id.shareButton).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val deljenje = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(deljenje.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(app.getString(R.string.Recomand, app.getString(R.string.app_name))))
        assertFalse(dialog.isShowing)

        activity.klikni(R.id.palac)
        dialog = ShadowDialog.getLatestDialog()
        // The dismiss button only closes the dialog.
        dialog.findViewById<View>(R.id.dismissRateUS).performClick()
        assertFalse(dialog.isShowing)
    }

    // Privacy.
    @Test
    fun politikaPrivatnostiUWebViewDijalogu() {
        val activity = uvod()
        activity.klikni(R.id.privacyButton)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The privacy dialog's content is a WebView whose client is the app's
        // PrivacyWebViewClientRequest.
        val webView = shadowOf(dialog).view as WebView
        val klijent = shadowOf(webView).webViewClient
        assertTrue(klijent is PrivacyWebViewClientRequest)

        // A web link loads inside the same WebView.
        klijent.shouldOverrideUrlLoading(webView, zahtev("https://example.org/terms"))
        assertEquals("https://example.org/terms", shadowOf(webView).lastLoadedUrl)
        // A mail link starts a chooser that wraps a SENDTO intent to the link's address.
        klijent.shouldOverrideUrlLoading(webView, zahtev("mailto:privacy@example.org"))
        val posta = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, posta.action)
        assertEquals("privacy@example.org", posta.data!!.schemeSpecificPart)

        // The negative button is expected to store PERSONALIZED consent; on a second opening, the
        // positive button closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)
        activity.klikni(R.id.privacyButton)
        val drugi = ShadowAlertDialog.getLatestAlertDialog()
        drugi.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(drugi.isShowing)
    }

    /**
     * A minimal request for one URL, as a main-frame GET with a user gesture.
     */
    private fun zahtev(url: String) = object : android.webkit.WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    // The consent status goes with every ad request.
    @Test
    fun oglasiSeTrazeSaNpa() {
        uvod()
        // After start, the extras shared by ad requests hold no "npa"; the test then sets it and
        // starts the viewer.
        assertNull(UvodActivity.adsExtras.getString("npa"))
        UvodActivity.adsExtras.putString("npa", "1")
        val znak = pokreni<MainActivity>().get()
        // The viewer's banner request carries the same value in the extras filed under the AdMob
        // adapter class.
        val zahtev = znak.findViewById<com.google.android.gms.ads.AdView>(R.id.bannerAdView).lastRequest!!
        assertEquals("1", zahtev.networkExtras[com.google.ads.mediation.admob.AdMobAdapter::class.java]!!.getString("npa"))
    }

    // Play Games.
    @Test
    fun bezPrijaveDugmadTrazePrijavu() {
        val activity = uvod()
        // The first failed silent sign-in offers the sign-in screen once.
        val prijava = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UvodActivity.RC_SIGN_IN, prijava.requestCode)
        // While signed out, both Play Games buttons also start sign-in, and the leaderboard icon
        // stays grey.
        activity.klikni(R.id.topLista)
        assertEquals(UvodActivity.RC_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.requestCode)
        activity.klikni(R.id.dostignuca)
        assertEquals(UvodActivity.RC_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.requestCode)
        assertEquals(R.drawable.games_leaderboards_grey, slikaOd(activity.findViewById(R.id.topLista)))

        // A cancelled sign-in shows a toast that opens with signin_other_error. The string is
        // formatted with an empty argument, so only its fixed prefix is compared.
        shadowOf(activity).receiveResult(prijava.intent, android.app.Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.signin_other_error, "")))

        // Play services were unusable on an earlier launch and are usable now.
        prefs().edit().putBoolean("povezujSeNaGPGames", false).apply()
        // With the saved flag false, a new start still offers sign-in from the sign-in button.
        val kasnije = uvod()
        kasnije.klikni(R.id.sign_in_button)
        assertEquals(UvodActivity.RC_SIGN_IN, shadowOf(kasnije).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun prijavljenOtvaraTabeluIDostignucaIOdjavljujeSe() {
        // A test account is signed in before start, so the menu shows sign-out and the green
        // achievements icon.
        GoogleSignIn.signInForTest(GoogleSignInAccount("igrac@example.org"))
        val activity = uvod()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sign_out_button).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sign_in_button).visibility)
        assertEquals(R.drawable.games_achievements_green, slikaOd(activity.findViewById(R.id.dostignuca)))
        activity.klikni(R.id.topLista)
        // While signed in, the two buttons start the Play Games leaderboard and achievements
        // screens for a result.
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", shadowOf(activity).nextStartedActivityForResult.intent.action)
        activity.klikni(R.id.dostignuca)
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(activity).nextStartedActivityForResult.intent.action)
        // Signing out clears the last account and turns the menu back to its signed-out state.
        activity.klikni(R.id.sign_out_button)
        assertNull(GoogleSignIn.getLastSignedInAccount(app))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sign_in_button).visibility)
        assertEquals(R.drawable.games_achievements_grey, slikaOd(activity.findViewById(R.id.dostignuca)))
    }

    // Crossroads.
    @Test
    fun raskrsnicaPulsiraINudiPreuzimanje() {
        val activity = uvod()
        val test3 = activity.findViewById<View>(R.id.test3)
        // Without the crossroads app the button pulses through a running animation, and a click
        // offers the download with its title and text.
        assertNotNull(test3.animation)
        activity.klikni(R.id.test3)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.downloadApp), dialog.findViewById<TextView>(R.id.textNaslova).text.toString())
        assertEquals(app.getString(R.string.downloadAppText), dialog.findViewById<TextView>(R.id.textMessage).text.toString())
    }

    @Test
    fun instaliranaRaskrsnicaSePokrece() {
        // Once that app is installed, the button does not pulse, and a click launches that package
        // with an empty "NoviJezik".
        instaliraj("com.talrevo.crossroads")
        val activity = uvod()
        assertNull(activity.findViewById<View>(R.id.test3).animation)
        activity.klikni(R.id.test3)
        val pokrenut = shadowOf(activity).nextStartedActivity
        assertEquals("com.talrevo.crossroads", pokrenut.component!!.packageName)
        assertEquals("", pokrenut.getStringExtra("NoviJezik"))
    }
}
