/*
 * Loads payment history from the server one page at a time into a list and shows it through
 * HistoryAdapter. Each onResume clears the list, resets the page to 0, shows the loading view and
 * sends the first request. The first reply builds the adapter, and later replies are appended and
 * announced with notifyDataSetChanged. The adapter's bottom callback starts the next request,
 * while requesting keeps a second one from starting while one is pending.
 */
package com.dravirix.bop.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.dravirix.bop.R
import com.dravirix.bop.rest.RestManager
import com.dravirix.bop.view.Loading
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryFra : Fragment() {

    private lateinit var root: View
    private lateinit var mAdapter: HistoryAdapter

    /**
     * This is the page sent with the next request. It is replaced by the server's currentpage
     * after each reply, and -1 stops further requests.
     */
    private var page: Int = 0
    /**
     * This is true from the moment a request is sent until a matching reply arrives, including
     * while failures are retried.
     */
    private var requesting = false
    /**
     * The adapter reads this same list instance, so it is cleared and refilled rather than
     * replaced, and the adapter sees every addAll.
     */
    private var paymentModel: ArrayList<PaymentItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onCreateView, so view is set by the time updateUi dereferences it.
        page = 0
        paymentModel.clear()
        updateUi(true)
        getHistory()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.history, container, false)
        return root
    }


    private fun updateUi(isLoading: Boolean) {
        if (isLoading) {
            view!!.findViewById<Loading>(R.id.loading).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.mRecyclerView).visibility =
                View.GONE
        } else {
            view!!.findViewById<Loading>(R.id.loading).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.mRecyclerView).visibility =
                View.VISIBLE
        }
    }

    private fun getHistory() {
        // asked records which page this request was for, so the reply can be checked against page
        // later.
        val asked = page
        requesting = true
        RestManager.history(context!!, HistoryReq(page)).enqueue(object : Callback<HistoryRes> {
            override fun onResponse(call: Call<HistoryRes>, response: Response<HistoryRes>) {
                // A reply for another page than the one the list waits for (sent before onResume
                // reloaded), or one after the view is gone, is dropped; it leaves the pending
                // request's flag alone. An error reply has no body.
                if (page != asked || view == null) return
                requesting = false
                // requesting is already cleared at this point, so after a reply with no body, the
                // next bottom callback asks for the same page again.
                val res = response.body() ?: return
                paymentModel.addAll(res.payment)
                // The first page builds a fresh adapter over paymentModel. Later pages only notify
                // it and hide the loading view that the bottom callback showed.
                if (page == 0) {
                    setAdapter()
                } else {
                    mAdapter.notifyDataSetChanged()
                    view!!.findViewById<Loading>(R.id.loading).visibility = View.GONE
                }
                // For example, if page 0 was asked and the reply has currentpage 1, the next
                // request sends page 1.
                page = res.currentpage
            }

            // The cloned call keeps the same asked page and leaves requesting set, so the bottom
            // callback starts no second request while the retry runs.
            override fun onFailure(call: Call<HistoryRes>, t: Throwable) {
                LogUtils.e(t)
                // Retry the same request
                call.clone().enqueue(this)
            }
        })
    }

    private fun setAdapter() {
        // This hides the loading view and shows the list before the adapter is attached.
        updateUi(false)
        mAdapter = HistoryAdapter(paymentModel, object : HistoryAdapter.OnBottomReachedListener {
            override fun onBottomReached() {
                // -1 means the server reported no further pages; a pending request already asks
                // for this page.
                if (page != -1 && !requesting) {
                    getHistory()
                    // This shows the loading view again while the list stays visible, and the
                    // reply handler hides it once the next page is appended.
                    view!!.findViewById<Loading>(R.id.loading).visibility = View.VISIBLE
                }
            }

        })
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }
}
