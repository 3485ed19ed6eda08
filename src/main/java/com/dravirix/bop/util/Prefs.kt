/*
 * Wraps the app's default SharedPreferences in typed properties. Each setter writes with apply,
 * which does not block the caller, and each getter returns "" or false for a key that was never
 * stored.
 */
package com.dravirix.bop.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class Prefs(context: Context) {
    private val prefs: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Setters store only non-null strings and the default is "", so the !! in these getters does
     * not throw.
     */
    var fcm: String
        get() = prefs.getString("fcm", "")!!
        set(value) = prefs.edit().putString("fcm", value).apply()

    var token: String
        get() = prefs.getString("token", "")!!
        set(value) = prefs.edit().putString("token", value).apply()

    var isLogin: Boolean
        get() = prefs.getBoolean("login", false)
        set(value) = prefs.edit().putBoolean("login", value).apply()

    var name: String
        get() =prefs.getString("name", "")!!
        set(value) = prefs.edit().putString("name", value).apply()


}
