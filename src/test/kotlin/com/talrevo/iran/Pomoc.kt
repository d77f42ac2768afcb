package com.talrevo.iran

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Looper
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Helpers shared by the tests: the app, its preferences, the main looper and the package manager. */
val app: Application get() = RuntimeEnvironment.getApplication()

fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)

fun niz(id: Int): Array<String> = app.resources.getStringArray(id)

/** Runs the main looper's tasks that are due within the next [ms] milliseconds. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

inline fun <reified T : Activity> pokreni(intent: Intent? = null): ActivityController<T> {
    val controller = Robolectric.buildActivity(T::class.java, intent).setup()
    idle()
    return controller
}

fun Activity.tekst(id: Int): String = findViewById<TextView>(id).text.toString()

/** The score that a quiz's results show, read in whatever digits the region writes. */
fun Activity.poeni(): Int = tekst(R.id.brojPoenaView).filter { it.isDigit() }.toInt()

fun Activity.klikni(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun slikaOd(view: ImageView) = shadowOf(view.drawable).createdFromResId

fun znak(ime: String) = app.resources.getIdentifier("znak$ime", "drawable", app.packageName)

/** A touch at ([x], [y]) on the screen, as the views and activities receive it. */
fun dodir(akcija: Int, x: Float, y: Float): MotionEvent = MotionEvent.obtain(0, 0, akcija, x, y, 0)

/** Installs [paket] with a launcher activity in Robolectric's package manager. */
fun instaliraj(paket: String) {
    val pm = shadowOf(app.packageManager)
    val komponenta = ComponentName(paket, "$paket.Start")
    pm.addActivityIfNotPresent(komponenta)
    pm.addIntentFilterForActivity(komponenta, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** Static state that outlives one test in the same sandbox. */
fun ocisti() {
    GoogleSignIn.signInForTest(null)
    UvodActivity.adsExtras.clear()
}
