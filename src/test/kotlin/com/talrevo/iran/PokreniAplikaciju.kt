/*
 * Resolves the launcher activity from the package manager and builds it through Robolectric's full
 * setup. It then drains the main looper and walks the window's view tree depth first. Along the
 * way it prints each visible text and each clickable leaf view, so the first screen can be read in
 * the console.
 */
package com.talrevo.iran

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start, not a test: launches the manifest's MAIN/LAUNCHER activity the way Android would,
 * resumes it and prints what its first screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class PokreniAplikaciju {

    @Test
    fun pokreni() {
        val context = RuntimeEnvironment.getApplication()
        // The !! fails the run if the manifest declares no launcher activity.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activityClass = Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("== ${activity.javaClass.simpleName}, running: ${!activity.isFinishing}")
        ispisi(activity.window.decorView)
    }

    private fun ispisi(view: View) {
        // An invisible view ends the walk for its whole subtree.
        if (view.visibility != View.VISIBLE) return
        when {
            // Buttons print in brackets; clickable leaf views without text print their id's
            // resource entry name in brackets.
            view is TextView && view.text.isNotEmpty() ->
                println(if (view is Button) "[${view.text}]" else view.text)
            view.id != View.NO_ID && view.isClickable && view !is ViewGroup -> println("[${view.resources.getResourceEntryName(view.id)}]")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) ispisi(view.getChildAt(i))
    }
}
