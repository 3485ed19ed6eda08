/*
 * Shows payment history rows in a RecyclerView, picking one of two row layouts from each item's
 * paymentstatus and asking a listener for more data when the last row is bound. getItemViewType
 * passes paymentstatus through as the view type. onCreateViewHolder builds a debit holder for 1
 * and a credit holder for anything else, and onBindViewHolder repeats that test to cast the
 * holder, so the two checks must stay in step. The adapter keeps the list it was given rather than
 * a copy, so the owner can append items and then call notifyDataSetChanged.
 */
package com.dravirix.bop.history

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dravirix.bop.R

class HistoryAdapter(
    private val model: List<PaymentItem>,
    private val listener: OnBottomReachedListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val debitLayout =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.history_debit_adapter, parent, false)
        val creditLayout =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.history_credit_adapter, parent, false)
        // Any view type other than 1, including the default -1, gets the credit row.
        return if (viewType == 1) DebitViewHolder(debitLayout) else CreditViewHolder(creditLayout)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This must use the same test as onCreateViewHolder: an item with paymentstatus 1 was
        // given a DebitViewHolder, so the cast holds.
        if (model[position].paymentstatus == 1)
            (holder as DebitViewHolder).bind(model[position])
        else
            (holder as CreditViewHolder).bind(model[position])

        // Binding the last item asks the listener for the next page
        if (position == model.size - 1) {
            listener.onBottomReached()
        }

    }

    override fun getItemViewType(position: Int): Int {
        return model[position].paymentstatus
    }

    override fun getItemCount(): Int {
        return model.size
    }

    inner class DebitViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        @SuppressLint("SetTextI18n")
        fun bind(item: PaymentItem) {
            var paidDate = item.date
            var tripDate = item.tripdate
            // Only the row at adapter position 0 gets the labels, so a date string d shows as "d
            // (Paid Date)" there and as plain d in every later row.
            if (adapterPosition == 0) {
                paidDate += " (Paid Date)"
                tripDate += " (Trip Date)"
            }
            // INVISIBLE, unlike GONE, keeps the icon's space, so rows with and without a
            // reimbursement line up the same way.
            if (item.reimburse == 1){
                itemView.findViewById<AppCompatImageView>(R.id.reimburseIv).visibility = View.VISIBLE
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.reimburseIv).visibility = View.INVISIBLE
            }
            itemView.findViewById<TextView>(R.id.paidDateTv).text = paidDate

            itemView.findViewById<TextView>(R.id.tripDateTv).text = tripDate
            // tripvalue is a Double shown in its default string form, e.g. 250.0 shows as "250.0".
            itemView.findViewById<TextView>(R.id.amountTv).text =
                item.tripvalue.toString()
        }
    }

    /**
     * Credit rows show both dates without labels at every position, unlike the debit row.
     */
    inner class CreditViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @SuppressLint("SetTextI18n")
        fun bind(item: PaymentItem) {

            itemView.findViewById<TextView>(R.id.rePaidDateTv).text = item.date

            itemView.findViewById<TextView>(R.id.debitTv).text = item.tripdate

            // principalamount and fee are strings, shown as they arrive after a rupee prefix with
            // no number formatting.
            itemView.findViewById<TextView>(R.id.principalTv).text =
                "₹ " + item.principalamount

            itemView.findViewById<TextView>(R.id.feeTv).text =
                "₹ " + item.fee
            itemView.findViewById<TextView>(R.id.reAmountTv).text =
                item.tripvalue.toString()
        }
    }

    /**
     * Called every time the last row is bound, which can happen more than once for the same page,
     * so the listener skips a page it has already asked for.
     */
    interface OnBottomReachedListener {
        fun onBottomReached()
    }

}
