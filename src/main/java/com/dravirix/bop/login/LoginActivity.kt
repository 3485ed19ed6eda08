/*
 * Signs a user in. The button reads both fields and refuses empty ones with a toast. Otherwise it
 * posts them through RestManager.login, with a progress dialog shown until a callback runs. A
 * reply with responsestatus 1 stores the token, the name and the signed-in flag in Prefs and hands
 * over to MainActivity; any other status shows the server's text.
 */
package com.dravirix.bop.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.dravirix.bop.R
import com.dravirix.bop.main.MainActivity
import com.dravirix.bop.rest.RestManager
import com.dravirix.bop.util.BaseActivity
import com.dravirix.bop.util.Prefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseActivity() {

    override val layoutResource: Int
        get() = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.loginBtn).setOnClickListener { login() }
    }

    private fun login() {
        val username = findViewById<EditText>(R.id.usernameEt).text.toString()
        val password = findViewById<EditText>(R.id.passwordEt).text.toString()
        if (username.isEmpty() || password.isEmpty()) {
            toastShort(getString(R.string.empty_field))
            return
        }
        // Both callbacks hide the dialog again as their first step, so a request never leaves it
        // on screen.
        showDialog(true)
        RestManager.login(context, LoginReq(username, password)).enqueue(object : Callback<LoginRes> {
            override fun onResponse(call: Call<LoginRes>, response: Response<LoginRes>) {
                showDialog(false)
                val res = response.body()!!
                if (res.responsestatus == 1) {
                    // Prefs is written before MainActivity starts because MainActivity sends the
                    // user back here when isLogin is false.
                    Prefs(context).apply {
                        token = res.token
                        name = res.name
                        isLogin = true
                    }
                    startActivity(Intent(context, MainActivity::class.java))
                    // Finishing keeps the login screen off the back stack.
                    finish()
                } else {
                    toastShort(res.response)
                }
            }

            override fun onFailure(call: Call<LoginRes>, t: Throwable) {
                showDialog(false)
                toastShort(t.message ?: "")
            }
        })
    }
}
