/*
 * Declares the Retrofit POST endpoints the app calls. Login and payment history send a request
 * body, while version, summary and future payment send none. Each method returns a Call that the
 * caller must execute or enqueue.
 */
package com.dravirix.bop.rest;

import com.dravirix.bop.future.FutureRes;
import com.dravirix.bop.history.HistoryReq;
import com.dravirix.bop.history.HistoryRes;
import com.dravirix.bop.login.LoginReq;
import com.dravirix.bop.login.LoginRes;
import com.dravirix.bop.main.VersionRes;
import com.dravirix.bop.profit.SummaryRes;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MyApiEndpointInterface {

    @POST("login")
    Call<LoginRes> login(@Body LoginReq body);

    @POST("version")
    Call<VersionRes> version();

    @POST("summary")
    Call<SummaryRes> getSummary();

    @POST("payment")
    Call<HistoryRes> history(@Body HistoryReq body);

    @POST("futurepayment")
    Call<FutureRes> futurePayment();
}
