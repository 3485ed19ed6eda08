/*
 * Drives MainActivity against the ServerTest backend with a signed-in Prefs. It covers tab
 * switching, the profit figures and their payments sheet, history paging with both row kinds,
 * copying a future amount, the key and token headers, the version LoadToast, error replies and a
 * retry. The helpers find the fragment in R.id.container and wait for its R.id.loading view to go,
 * so assertions run on bound data.
 */
package com.dravirix.bop

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dravirix.bop.future.FuturePaymentFra
import com.dravirix.bop.history.HistoryFra
import com.dravirix.bop.main.MainActivity
import com.dravirix.bop.profit.ProfitFra
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {

    private fun MainActivity.fragment() = supportFragmentManager.findFragmentById(R.id.container)!!

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Each tab's fragment is expected to hide R.id.loading once its data is bound, and the wait
     * relies on that.
     */
    private fun MainActivity.open(item: Int): View {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
        idle()
        val view = fragment().requireView()
        waitFor { view.findViewById<View>(R.id.loading).visibility == View.GONE }
        return view
    }

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun startShowsThreeTabsAndBackArrowFinishes() {
        signIn()
        val activity = launchMain()
        assertTrue(activity.fragment() is ProfitFra)
        activity.open(R.id.nav_history)
        assertTrue(activity.fragment() is HistoryFra)
        activity.open(R.id.nav_future)
        assertTrue(activity.fragment() is FuturePaymentFra)
        activity.open(R.id.nav_profit)
        assertTrue(activity.fragment() is ProfitFra)

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The title comes from R.string.app_name, and the toolbar's ImageButton is its back arrow,
        // whose tap must finish the activity with the slide_in_left enter animation.
        assertEquals("bop", toolbar.title)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(R.anim.slide_in_left, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun profitSummaryShowsNameAndAmounts() {
        signIn(name = "Ravi")
        val activity = launchMain()
        waitFor { activity.findViewById<View>(R.id.profitView).visibility == View.VISIBLE }
        assertEquals("Ravi", activity.text(R.id.nameTv))
        // In SUMMARY, fee 200 minus gst 36 gives the profit 164, and 164 of 1000 is 16.4 %; the
        // full column works the same way, 900 − 162 = 738 and 738 of 5000 is 14.76 %.
        assertEquals("₹ 1000.0", activity.text(R.id.cyclePrincipalTv))
        assertEquals("₹ 36.0", activity.text(R.id.cycleGstTv))
        assertEquals("₹ 164.0", activity.text(R.id.cycleProfitTv))
        assertEquals("16.4 %", activity.text(R.id.cycleProfitPTv))
        assertEquals("2026-12-01", activity.text(R.id.lastCycleTv))
        assertEquals("₹ 5000.0", activity.text(R.id.fullPrincipalTv))
        assertEquals("₹ 162.0", activity.text(R.id.fullGstTv))
        assertEquals("₹ 738.0", activity.text(R.id.fullProfitTv))
        assertEquals("14.76 %", activity.text(R.id.fullProfitPTv))
    }

    @Test
    fun cycleSummeryTapShowsPaymentsSheet() {
        signIn()
        val activity = launchMain()
        waitFor { activity.findViewById<View>(R.id.profitView).visibility == View.VISIBLE }
        activity.findViewById<LinearLayout>(R.id.cycleSummery).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        val list = sheet.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // The payablesummary in SUMMARY has two payments, and row 1 is the 600.0 one.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("600.0", list.row(1).findViewById<TextView>(R.id.amountTv).text.toString())
    }

    @Test
    fun historyShowsBothRowKindsAndPagesUntilTheLast() {
        val gate = CountDownLatch(1)
        // The answer for page 1 blocks on gate on the server thread, so the test controls when it
        // arrives.
        answers["payment"] = { if (it.contains("\"page\":0")) HISTORY_0 else HISTORY_1.also { gate.await() } }
        signIn()
        val activity = launchMain()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_history
        waitFor { requests("payment").size == 2 }
        val list = activity.fragment().requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // the last row is bound again while page 1 is still on its way
        list.adapter!!.notifyItemChanged(1)
        repeat(20) { idle() }
        gate.countDown()
        // HISTORY_0 gives two rows and HISTORY_1 one, and its currentpage of -1 must end the
        // paging.
        waitFor { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("""{"page":0}""", """{"page":1}"""), requests("payment").map { it.body })

        // Row 0 has paymentstatus 1 and reimburse 1, so its reimburse icon shows. Row 1 has
        // paymentstatus 2 and shows principalamount and tripvalue. Row 2 has no reimburse and
        // keeps the icon's space as INVISIBLE.
        val debit = list.row(0)
        assertEquals("2026-12-01 (Paid Date)", debit.findViewById<TextView>(R.id.paidDateTv).text.toString())
        assertEquals(View.VISIBLE, debit.findViewById<View>(R.id.reimburseIv).visibility)
        val credit = list.row(1)
        assertEquals("₹ 500", credit.findViewById<TextView>(R.id.principalTv).text.toString())
        assertEquals("600.0", credit.findViewById<TextView>(R.id.reAmountTv).text.toString())
        assertEquals(View.INVISIBLE, list.row(2).findViewById<View>(R.id.reimburseIv).visibility)
    }

    @Test
    fun futureRowTapCopiesItsAmount() {
        signIn()
        val view = launchMain().open(R.id.nav_future)
        val list = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        // Row 1 is the 250.0 trip, and tapping it puts the amount on the clipboard and in a toast.
        list.row(1).performClick()
        val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("250.0", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("250.0 Copied", (ShadowToast.getLatestToast().view as TextView).text.toString())
    }

    @Test
    fun everyRequestCarriesKeyAndToken() {
        // The expected key header is the SHA-1 digest of the signing certificate's bytes in
        // Base64, with a trailing newline, then URL-encoded.
        val digest = MessageDigest.getInstance("SHA-1").digest(SIGNATURE.toByteArray())
        val key = URLEncoder.encode(Base64.getEncoder().encodeToString(digest) + "\n", "UTF-8")
        signIn(token = "tok-8")
        launchMain().open(R.id.nav_future)

        // Opening the future tab after start gives exactly these three calls, and each must carry
        // both headers.
        assertEquals(setOf("version", "summary", "futurepayment"), requests.map { it.path }.toSet())
        requests.forEach {
            assertEquals(key, it.headers.getFirst("key"))
            assertEquals("tok-8", it.headers.getFirst("authorization"))
        }
    }

    @Test
    fun newerVersionShowsLoadToastAndSameVersionNone() {
        signIn()
        answers["version"] = { """{"responsestatus":1,"version":2,"response":"Version 2 is out"}""" }
        // Version 2 is above the installed versionCode, so one LoadToast with the reply text
        // shows.
        val newer = launchMain()
        waitFor { requests("version").size == 1 }
        assertEquals(listOf("Version 2 is out"), loadToasts(newer).map { it.text() })

        answers["version"] = { """{"responsestatus":1,"version":1,"response":"Version 1 is out"}""" }
        // Version 1 is not above it, so no LoadToast shows.
        val same = launchMain()
        waitFor { requests("version").size == 2 }
        assertEquals(listOf<Any>(), loadToasts(same).map { it.text() })
    }

    @Test
    fun errorReplyKeepsSpinnerAndLateReplyIsDropped() {
        val gate = CountDownLatch(1)
        // An empty answer comes back as status 500.
        answers["summary"] = { "" }
        answers["payment"] = { "" }
        answers["futurepayment"] = { FUTURE.also { gate.await() } }
        signIn()
        val activity = launchMain()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        for ((item, path) in listOf(null to "summary", R.id.nav_history to "payment", R.id.nav_future to "futurepayment")) {
            item?.let { navigation.selectedItemId = it }
            waitFor { requests(path).isNotEmpty() }
            // An error reply or a pending one leaves the spinner up on each tab.
            assertEquals(View.VISIBLE, activity.fragment().requireView().findViewById<View>(R.id.loading).visibility)
        }
        // the user leaves the future screen before its reply comes
        navigation.selectedItemId = R.id.nav_profit
        gate.countDown()
        // Switching back builds a new ProfitFra, whose summary request is the second. The late
        // future reply arrives after its fragment is gone, and the test only needs the run to go
        // on without failing.
        waitFor { requests("summary").size == 2 }
    }

    @Test
    fun failedCallIsRetried() {
        signIn()
        var calls = 0
        // The first answer is not valid JSON, so Retrofit reports it through onFailure rather than
        // as a response, unlike the 500 answers above; the second answer is the normal summary.
        answers["summary"] = { if (calls++ == 0) "{" else SUMMARY }
        val activity = launchMain()
        waitFor { activity.findViewById<View>(R.id.profitView).visibility == View.VISIBLE }
        assertEquals(2, requests("summary").size)
        assertEquals("₹ 1000.0", activity.text(R.id.cyclePrincipalTv))
    }
}
