/*
 * Checks the sign-in screen against the ServerTest backend. A signed-out start is redirected to
 * it. A good sign-in stores the reply in Prefs and opens MainActivity, whose requests then carry
 * the stored token. An empty field or a refused sign-in leaves the user where they were.
 */
package com.dravirix.bop

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dravirix.bop.login.LoginActivity
import com.dravirix.bop.main.MainActivity
import com.dravirix.bop.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : ServerTest() {

    private fun signInWith(username: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.usernameEt).setText(username)
        activity.findViewById<EditText>(R.id.passwordEt).setText(password)
        activity.findViewById<Button>(R.id.loginBtn).performClick()
        return activity
    }

    private fun toastText() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    @Test
    fun signedOutStartOpensLogin() {
        // There is no signIn() here, so Prefs starts without the signed-in flag.
        val main = launchMain()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun signInStoresTokenAndNameAndOpensMain() {
        val activity = signInWith("asha", "secret")
        // Finishing is the sign that the reply was handled.
        waitFor { activity.isFinishing }
        assertEquals("""{"username":"asha","password":"secret"}""", requests("login").single().body)
        val prefs = Prefs(activity)
        assertEquals("tok-1", prefs.token)
        assertEquals("Asha", prefs.name)
        assertTrue(prefs.isLogin)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        launchMain()
        waitFor { requests("summary").isNotEmpty() }
        // The token from the login reply becomes the authorization header of later calls.
        assertEquals("tok-1", requests("summary").single().headers.getFirst("authorization"))
    }

    @Test
    fun emptyFieldSendsNothingAndRefusalShowsServerText() {
        signInWith("asha", "")
        // With nothing to wait for, a few looper runs give any stray request time to arrive.
        repeat(5) { idle() }
        assertEquals("Enter username and password", toastText())
        assertTrue(requests.isEmpty())

        // Any status but 1 is a refusal, and its response text is what the toast must show.
        answers["login"] = { """{"responsestatus":0,"response":"Wrong password"}""" }
        val activity = signInWith("asha", "nope")
        waitFor { toastText() == "Wrong password" }
        assertFalse(activity.isFinishing)
        assertFalse(Prefs(activity).isLogin)
    }
}
