package com.dravirix.bop.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.util.Base64
import java.net.URLEncoder
import java.security.MessageDigest

class Util {
    // URL-encoded Base64 SHA hash of the app's signing certificate
    @SuppressLint("PackageManagerGetSignatures")
    fun securityKey(context: Context): String {
        var packageInfo: PackageInfo
        var key = ""
        var signatures: Array<Signature>
        try {
            packageInfo = context.packageManager.getPackageInfo(
                "com.dravirix.bop",
                PackageManager.GET_SIGNATURES
            )
            signatures = packageInfo.signatures
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure looking up the package info yields an empty key.
            return ""
        }

        // Each signature overwrites key, so only the last one counts. An empty array returns "".
        for (signature in signatures) {
            try {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                // Base64.DEFAULT ends with a newline. A 20-byte digest gives 28
                // characters ending in "=", and encoding turns "=" into %3D and the newline into
                // %0A.
                key = String(Base64.encode(md.digest(), Base64.DEFAULT))
            } catch (e: Exception) {
                e.printStackTrace()
                // Stopping here keeps the previous signature's encoded key.
                break
            }

            try {
                key = URLEncoder.encode(key, "UTF-8")
            } catch (e: Exception) {
                e.printStackTrace()
                // Stopping here returns this signature's Base64 without URL encoding.
                break
            }

        }
        return key
    }
}
