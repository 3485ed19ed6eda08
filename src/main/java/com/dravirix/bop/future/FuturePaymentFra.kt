/*
 * Loads future payments from the server each time the fragment resumes and lists them, with a
 * loading view shown until data arrives. onResume shows the spinner and starts the request; a
 * successful reply fills the RecyclerView and then hides the spinner. Tapping a row passes its
 * amount to clipBoard.
 */
package com.dravirix.bop.future

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravirix.bop.R
import com.dravirix.bop.rest.RestManager
import com.dravirix.bop.util.BaseFragment
import com.dravirix.bop.view.Loading
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FuturePaymentFra : BaseFragment() {

    override fun getFragmentLayout(): Int {
        return R.layout.future_payment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        updateUi(isLoading = true)
        getFuturePayments()
    }

    private fun updateUi(isLoading: Boolean) {
        if (isLoading)
            // view!! relies on the view existing, which holds in onResume and after the null check
            // in onResponse.
            view!!.findViewById<Loading>(R.id.loading).visibility = View.VISIBLE
        else view!!.findViewById<Loading>(R.id.loading).visibility = View.GONE
    }

    private fun getFuturePayments() {
        RestManager.futurePayment(context!!)
            .enqueue(object : Callback<FutureRes> {
                override fun onResponse(call: Call<FutureRes>, response: Response<FutureRes>) {
                    // An error reply has no body, and after the user left there is no view: the
                    // spinner stays or nothing is shown.
                    val res = response.body() ?: return
                    if (view == null) return
                    setAdapter(res.futurepayment)
                    updateUi(false)
                }

                // Retries the same request until it succeeds
                override fun onFailure(call: Call<FutureRes>, t: Throwable) {
                    // clone is needed because a Retrofit Call can be enqueued only once.
                    call.clone().enqueue(this)
                }
            })
    }

    private fun setAdapter(futurepayment: List<FuturepaymentItem>) {

        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            // Every reply builds a new adapter and layout manager, so each resume replaces the
            // list instead of adding to it.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = FutureAdapter(futurepayment, object : FutureAdapter.OnItemClickListener {
                override fun onClick(amount: String) {
                    clipBoard(amount)
                }
            })
        }
    }
}
