/*
 * Builds a Retrofit client for the API and gives one method per endpoint, each returning a Call
 * that has not been run yet. The caller must execute or enqueue it. Every public method calls
 * getRetrofit again, so each call gets a new OkHttpClient, Retrofit instance and service proxy.
 * Two headers are added to every request as it is sent, and Gson converts the request and response
 * bodies.
 */
package com.dravirix.bop.rest

import android.content.Context

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dravirix.bop.future.FutureRes
import com.dravirix.bop.history.HistoryReq
import com.dravirix.bop.history.HistoryRes
import com.dravirix.bop.login.LoginReq
import com.dravirix.bop.login.LoginRes
import com.dravirix.bop.main.VersionRes
import com.dravirix.bop.profit.SummaryRes
import com.dravirix.bop.util.Prefs
import com.dravirix.bop.util.Util

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RestManager {

    private fun getRetrofit(context: Context): Retrofit {

        // The interceptor reads the header values inside intercept, so each request carries the
        // values current when it is sent, not when the Call was made.
        val okHttpClient = OkHttpClient.Builder().addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val originalRequest = chain.request()
                // addHeader appends rather than replaces, so a request that already has "key" or
                // "authorization" would carry both values.
                val request = originalRequest.newBuilder()
                    .addHeader("key", Util().securityKey(context))
                    .addHeader("authorization", Prefs(context).token)
                    .build()
                return chain.proceed(request)
            }
        }).build()

        // Endpoint paths resolve against this base URL, and Retrofit only accepts a base URL that
        // ends with '/'. The system property bop.api points it at another server.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("bop.api", "https://api.example/v1/bop/"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Each endpoint method repeats the same steps: build the client, create the interface proxy,
     * and return the Call without sending it.
     */
    fun version(context: Context): Call<VersionRes> {
        return getRetrofit(context).create(MyApiEndpointInterface::class.java).version()
    }

    fun login(context: Context, loginReq: LoginReq): Call<LoginRes> {
        return getRetrofit(context).create(MyApiEndpointInterface::class.java).login(loginReq)
    }

    fun getSummary(context: Context): Call<SummaryRes> {
        return getRetrofit(context).create(MyApiEndpointInterface::class.java).getSummary()
    }

    fun futurePayment(context: Context): Call<FutureRes> {
        return getRetrofit(context).create(MyApiEndpointInterface::class.java).futurePayment()
    }

    fun history(context: Context, param: HistoryReq): Call<HistoryRes> {
        // The serialized request is written to the error log before the Call is built.
        LogUtils.e(Gson().toJson(param))
        return getRetrofit(context).create(MyApiEndpointInterface::class.java).history(param)
    }

}
