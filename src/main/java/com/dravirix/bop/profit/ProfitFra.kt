/*
 * Shows the profit summary screen. onCreateView inflates the layout, sets up the cycle summary
 * click and fills in the name, and onResume shows the spinner and requests the summary. When a
 * reply with a body arrives, it is stored in res, the content replaces the spinner, and setValues
 * fills two pie charts and their amount labels. The payments sheet reads whatever res holds at
 * click time, which is the default SummaryRes until the first reply. Every method reads root, so
 * none may run before onCreateView.
 */
package com.dravirix.bop.profit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dravirix.bop.R
import com.dravirix.bop.rest.RestManager
import com.dravirix.bop.util.Prefs
import com.dravirix.bop.view.Loading
import com.dravirix.bop.view.PieChart

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfitFra : Fragment() {

    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onResume, so updateUi can
     * use it there.
     */
    private lateinit var root: View
    /**
     * Starts as defaults so setSheet has data to show even before any reply.
     */
    private var res = SummaryRes()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The spinner returns each time the fragment resumes, and a fresh summary is fetched every
        // time.
        updateUi(true)
        getSummary()
    }

    /**
     * Exactly one of the spinner and the content view is visible after each call.
     */
    private fun updateUi(isLoading: Boolean) {
        if (isLoading) {
            root.findViewById<Loading>(R.id.loading).visibility = View.VISIBLE
            root.findViewById<LinearLayout>(R.id.profitView).visibility = View.GONE
        } else {
            root.findViewById<Loading>(R.id.loading).visibility = View.GONE
            root.findViewById<LinearLayout>(R.id.profitView).visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_ptofit, container, false)
        listeners()
        root.findViewById<AppCompatTextView>(R.id.nameTv).text = Prefs(context!!).name
        return root
    }

    private fun listeners() {
        root.findViewById<LinearLayout>(R.id.cycleSummery).setOnClickListener { setSheet(); }
    }

    private fun getSummary() {
        RestManager.getSummary(context!!).enqueue(object : Callback<SummaryRes> {
            override fun onResponse(call: Call<SummaryRes>, response: Response<SummaryRes>) {
                // An error reply has no body; the spinner stays.
                res = response.body() ?: return
                // Reveal the content first, then fill it from the new res.
                updateUi(false)
                setValues()
            }

            // A Retrofit Call can be enqueued only once, so the retry clones it and passes this
            // same callback again.
            override fun onFailure(call: Call<SummaryRes>, t: Throwable) {
                // Retry the same request until it succeeds
                call.clone().enqueue(this)
            }
        })
    }

    private fun setValues() {
        // Slices are principal and twice profit, truncated to Int: principal 1000.0 and profit
        // 50.9 give [1000, 100].
        res.payablesummary.apply {
            // With no principal the chart shows a placeholder split
            root.findViewById<PieChart>(R.id.chart).setValue(
                if (principal == 0.0)
                    arrayListOf(100, 0)
                else
                    arrayListOf(principal.toInt(), profit.toInt() * 2)
            )
            // fromHtml turns the numeric character reference into its currency symbol; the Double
            // is printed as Kotlin formats it, e.g. 1000.0.
            root.findViewById<TextView>(R.id.cyclePrincipalTv).text =
                HtmlCompat.fromHtml("&#8377; $principal", HtmlCompat.FROM_HTML_MODE_LEGACY)
            root.findViewById<TextView>(R.id.cycleGstTv).text =
                HtmlCompat.fromHtml("&#8377; $gst", HtmlCompat.FROM_HTML_MODE_LEGACY)
            root.findViewById<TextView>(R.id.cycleProfitTv).text =
                HtmlCompat.fromHtml("&#8377; $profit", HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Percentage is shown raw with a space before the sign, e.g. "12.5 %".
            root.findViewById<TextView>(R.id.cycleProfitPTv).text = "$percentage %"
            root.findViewById<AppCompatTextView>(R.id.lastCycleTv).text = date
        }
        // Same chart mapping as above, but this block sets no date label.
        res.reimbursesummary.apply {
            root.findViewById<PieChart>(R.id.chart2).setValue(
                if (principal == 0.0)
                    arrayListOf(100, 0)
                else
                    arrayListOf(principal.toInt(), profit.toInt() * 2)
            )
            root.findViewById<TextView>(R.id.fullPrincipalTv).text =
                HtmlCompat.fromHtml("&#8377; $principal", HtmlCompat.FROM_HTML_MODE_LEGACY)
            root.findViewById<TextView>(R.id.fullGstTv).text =
                HtmlCompat.fromHtml("&#8377; $gst", HtmlCompat.FROM_HTML_MODE_LEGACY)
            root.findViewById<TextView>(R.id.fullProfitTv).text =
                HtmlCompat.fromHtml("&#8377; $profit", HtmlCompat.FROM_HTML_MODE_LEGACY)
            root.findViewById<TextView>(R.id.fullProfitPTv).text = "$percentage %"
        }
    }


    private fun setSheet() {
        // A new sheet is built on every click.
        val dialog = BottomSheetDialog(context!!, R.style.AppBottomSheetDialogTheme)
        val view: View = layoutInflater.inflate(R.layout.report_filter, null)
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(mRecyclerView.context)
        // Lists only the payable summary's payments.
        mRecyclerView.adapter = PaymentsAdapter(res.payablesummary.payments)
        // Clearing the dim flag leaves the screen behind the sheet at full brightness.
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.setContentView(view)
        dialog.show()
    }

}
