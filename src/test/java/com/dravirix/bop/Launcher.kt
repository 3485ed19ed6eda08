/*
 * Runs the app under Robolectric as a chain of screens. Each started activity is built and left to
 * settle, then signed in when it is LoginActivity and bop.user is set. It is printed as an
 * indented text tree, and the loop follows whatever activity it started. The loop ends when an
 * activity starts none.
 */
package com.dravirix.bop

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dravirix.bop.login.LoginActivity
import com.dravirix.bop.main.MainActivity
import com.dravirix.bop.view.Loading
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start for stubs/start.sh, not a test (the test run skips this name): opens
 * MainActivity as the launcher intent would, follows each activity that it starts, signs in with
 * bop.user and bop.password where LoginActivity asks, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        // As in ServerTest, this makes Retrofit call back on the main looper, and sign() gives the
        // package a signing certificate.
        System.setProperty("java.vm.name", "Dalvik")
        ServerTest.sign()
        var intent: Intent? = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            settle(activity)
            // With bop.user unset the login screen is left as it is, so it is printed and, having
            // started nothing, ends the loop.
            if (activity is LoginActivity && System.getProperty("bop.user", "").isNotEmpty()) {
                activity.findViewById<EditText>(R.id.usernameEt).setText(System.getProperty("bop.user"))
                activity.findViewById<EditText>(R.id.passwordEt).setText(System.getProperty("bop.password"))
                activity.findViewById<Button>(R.id.loginBtn).performClick()
                settle(activity)
            }
            // A finishing activity, such as MainActivity redirecting to login, is not printed.
            if (!activity.isFinishing) {
                println("=== ${type.simpleName}")
                print(activity.window.decorView, "")
            }
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    /** Runs the main looper until no Loading view turns and the answers are in. */
    private fun settle(activity: Activity) {
        // Settled means 50 polls in a row, about half a second, with no Loading view shown; 10 s
        // is the upper bound either way.
        val deadline = System.currentTimeMillis() + 10_000
        var quiet = 0
        while (quiet < 50 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            quiet = if (loading(activity.window.decorView)) 0 else quiet + 1
        }
    }

    private fun loading(view: View): Boolean = view.isShown && (view is Loading ||
        view is ViewGroup && (0 until view.childCount).any { loading(view.getChildAt(it)) })

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = if (view.text.isNotEmpty()) view.text else view.hint ?: ""
            if (text.isNotEmpty()) println("$indent$text")
        } else if (view is ViewGroup) {
            // Children are indented only under a group with more than one child, so a chain of
            // single-child wrappers adds no depth.
            for (i in 0 until view.childCount) print(view.getChildAt(i), if (view.childCount > 1) "$indent  " else indent)
        }
    }
}
