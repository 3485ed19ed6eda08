/*
 * Checks two custom views. A LoadToast shows its text, fades out, removes itself from the decor
 * view and calls its finish listener. A CircleView paints in its circleColor attribute, or in red
 * without one.
 */
package com.dravirix.bop

import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import com.dravirix.bop.login.LoginActivity
import com.dravirix.bop.toast.LoadToast
import com.dravirix.bop.view.CircleView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLegacyCanvas

@RunWith(RobolectricTestRunner::class)
class ViewsTest {

    @Test
    fun loadToastShowsTextThenFadesAway() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        var finished = false
        LoadToast(activity).setText("Version 2 is out").onFinish(object : LoadToast.onFinishListener {
            override fun onFinish() { finished = true }
        }).show()
        val view = loadToasts(activity).single()
        assertEquals("Version 2 is out", view.text())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // 400 ms is past the 300 ms slide-in, so the view is fully opaque.
        assertEquals(1f, view.alpha)
        // slide in 300, expand 500, stay 3000, contract 500, then the 300 ms fade
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(0f, view.alpha)
        assertEquals(listOf<Any>(), loadToasts(activity))
        assertTrue(finished)
    }

    @Test
    fun circleViewDrawsInItsAttributeColour() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val blue = Robolectric.buildAttributeSet().addAttribute(R.attr.circleColor, "#FF0000FF").build()
        // A view built without attributes is expected to fall back to red.
        for ((view, colour) in listOf(CircleView(activity, blue) to Color.BLUE, CircleView(activity) to Color.RED)) {
            val canvas = Canvas()
            view.draw(canvas)
            // ShadowLegacyCanvas records each drawn circle, and index 0 is the first one drawn.
            assertEquals(colour, (shadowOf(canvas) as ShadowLegacyCanvas).getDrawnCircle(0).paint.color)
        }
    }
}
