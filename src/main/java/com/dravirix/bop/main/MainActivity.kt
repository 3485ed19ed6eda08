/*
 * Home screen for a signed-in user. It forwards to LoginActivity when Prefs holds no sign-in;
 * otherwise the bottom navigation chooses one of three fragments to show in R.id.container. On
 * first creation it opens the profit fragment and asks the server for the newest version, showing
 * a LoadToast when that is above the installed versionCode.
 */
package com.dravirix.bop.main

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import com.dravirix.bop.R
import com.dravirix.bop.future.FuturePaymentFra
import com.dravirix.bop.history.HistoryFra
import com.dravirix.bop.login.LoginActivity
import com.dravirix.bop.profit.ProfitFra
import com.dravirix.bop.rest.RestManager
import com.dravirix.bop.toast.LoadToast
import com.dravirix.bop.util.BaseActivity
import com.dravirix.bop.util.Prefs
import com.google.android.material.bottomnavigation.BottomNavigationView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseActivity() {

    override val layoutResource: Int
        get() = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check comes before any view setup so that a signed-out start finishes at once.
        if (!Prefs(context).isLogin) {
            startActivity(Intent(context, LoginActivity::class.java))
            finish()
            return
        }
        setToolBar(getString(R.string.app_name))
        findViewById<BottomNavigationView>(R.id.navigation).setOnItemSelectedListener {
            showFragment(
                when (it.itemId) {
                    R.id.nav_history -> HistoryFra()
                    R.id.nav_future -> FuturePaymentFra()
                    else -> ProfitFra()
                }
            )
            // Returning true marks the tapped item as selected.
            true
        }
        // This runs only on first creation: after recreation the fragment manager already holds
        // the shown fragment, and the version check is not repeated.
        if (savedInstanceState == null) {
            showFragment(ProfitFra())
            checkVersion()
        }
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    private fun checkVersion() {
        RestManager.version(context).enqueue(object : Callback<VersionRes> {
            override fun onResponse(call: Call<VersionRes>, response: Response<VersionRes>) {
                val res = response.body() ?: return
                @Suppress("DEPRECATION")
                if (res.version > packageManager.getPackageInfo(packageName, 0).versionCode)
                    // this@MainActivity is needed because, inside the callback object, this is the
                    // Callback.
                    LoadToast(this@MainActivity).setText(res.response).show()
            }

            override fun onFailure(call: Call<VersionRes>, t: Throwable) {
                LogUtils.e(t)
            }
        })
    }
}
