/*
 * Base class for the Robolectric tests that need the app's backend. Before each test it fills
 * answers with default replies, starts an HttpServer on a free local port and points bop.api at
 * it; after each test it stops the server. Tests change answers per path, read what was sent from
 * requests, and use waitFor and idle to let replies from other threads reach the main looper.
 */
package com.dravirix.bop

import android.app.Activity
import android.content.pm.Signature
import android.os.Looper
import android.view.ViewGroup
import com.dravirix.bop.main.MainActivity
import com.dravirix.bop.toast.LoadToastView
import com.dravirix.bop.util.Prefs
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A backend on 127.0.0.1 that bop.api points at: each path under /v1/bop/ answers with
 * answers[path](request body), an empty answer as status 500, and every request is kept in requests.
 */
abstract class ServerTest {
    class Request(val path: String, val headers: Headers, val body: String)

    /**
     * The server's thread appends to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    val requests = CopyOnWriteArrayList<Request>()
    val answers = HashMap<String, (String) -> String>()
    private lateinit var server: HttpServer
    private var vmName: String? = null

    @Before
    fun startServer() {
        sign()
        answers["login"] = { """{"responsestatus":1,"token":"tok-1","name":"Asha"}""" }
        answers["version"] = { """{"responsestatus":1,"version":1,"response":"Update"}""" }
        answers["summary"] = { SUMMARY }
        answers["payment"] = { if (it.contains("\"page\":0")) HISTORY_0 else HISTORY_1 }
        answers["futurepayment"] = { FUTURE }
        // Port 0 lets the system pick a free port, which is read back into bop.api below.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v1/bop/") { ex ->
            val path = ex.requestURI.path.removePrefix("/v1/bop/")
            val body = ex.requestBody.readBytes().decodeToString()
            requests += Request(path, ex.requestHeaders, body)
            // getValue throws for a path without an answer, so every path a test reaches needs an
            // entry.
            val answer = answers.getValue(path)(body).toByteArray()
            // A length of -1 sends the 500 with no body; otherwise the exact byte count is
            // declared.
            ex.sendResponseHeaders(if (answer.isEmpty()) 500 else 200, if (answer.isEmpty()) -1 else answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        server.start()
        System.setProperty("bop.api", "http://127.0.0.1:${server.address.port}/v1/bop/")
        // Retrofit then calls back on the main looper, as on a device
        vmName = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.setProperty("java.vm.name", vmName!!)
    }

    fun requests(path: String) = requests.filter { it.path == path }

    /** Runs the main looper until cond holds, then a little longer for what follows. */
    fun waitFor(cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Each round runs queued main-looper work and sleeps 10 ms for network threads; after 10 s
        // the assert fails.
        while (!cond() && System.currentTimeMillis() < deadline) idle()
        assertTrue(cond())
        // The extra 20 rounds, about 200 ms, let work set off by the awaited event finish before
        // the caller checks it.
        repeat(20) { idle() }
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    /**
     * Writes the signed-in state straight into Prefs, skipping the login screen.
     */
    fun signIn(token: String = "tok-1", name: String = "Asha") = Prefs(RuntimeEnvironment.getApplication()).apply {
        this.token = token
        this.name = name
        isLogin = true
    }

    fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    companion object {
        val SIGNATURE = Signature("0a0b0c0d")

        /** An installed app always has its signing certificate; Robolectric's package has none. */
        fun sign() {
            val app = RuntimeEnvironment.getApplication()
            // Gives the package the SIGNATURE certificate, from which MainActivityTest derives the
            // expected key header.
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(SIGNATURE)
        }
        const val SUMMARY = """{"responsestatus":1,
            "payablesummary":{"principal":1000.0,"fee":200.0,"gst":36.0,"profit":164.0,"percentage":16.4,
              "date":"2026-12-01","payments":[{"amount":1200.0},{"amount":600.0}]},
            "reimbursesummary":{"principal":5000.0,"fee":900.0,"gst":162.0,"profit":738.0,"percentage":14.76}}"""
        // A currentpage of 1 on page 0 asks for another page, and the -1 in HISTORY_1 is expected
        // to end the paging.
        const val HISTORY_0 = """{"responsestatus":1,"currentpage":1,"payment":[
            {"date":"2026-12-01","tripdate":"2026-11-20","tripvalue":1200.0,"paymentstatus":1,"reimburse":1},
            {"date":"2026-11-01","tripdate":"2026-10-20","tripvalue":600.0,"fee":"100","principalamount":"500","paymentstatus":2}]}"""
        const val HISTORY_1 = """{"responsestatus":1,"currentpage":-1,"payment":[
            {"date":"2026-10-01","tripdate":"2026-09-20","tripvalue":300.0,"paymentstatus":1}]}"""
        const val FUTURE = """{"responsestatus":1,"futurepayment":[{"tripvalue":800.0},{"tripvalue":250.0}]}"""
    }
}

/** The LoadToastViews in the activity's decor view. */
fun loadToasts(activity: Activity): List<LoadToastView> {
    val decor = activity.window.decorView as ViewGroup
    return (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<LoadToastView>()
}

/**
 * Reads the private mText field by reflection to get the shown text.
 */
fun LoadToastView.text(): Any = LoadToastView::class.java.getDeclaredField("mText").apply { isAccessible = true }.get(this)
