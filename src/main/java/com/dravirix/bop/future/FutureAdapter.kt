/*
 * Shows future payments in a RecyclerView, one row per item with its payment date, trip date and
 * trip value. The adapter inflates each row, binds it from the list it was given, and passes a
 * tapped row's value as text to the caller's listener.
 */
package com.dravirix.bop.future

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravirix.bop.R
import java.text.SimpleDateFormat
import java.util.Locale

class FutureAdapter(
    private val model: List<FuturepaymentItem>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<FutureAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onClick(amount: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.future_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(model[position])
    }

    override fun getItemCount(): Int {
        return model.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                // The value is looked up by the holder's position at tap time, not captured in
                // bind, so a recycled holder reports the row it shows now.
                listener.onClick(model[adapterPosition].tripvalue.toString())
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(model: FuturepaymentItem) {
            // format treats the Long as milliseconds since the epoch in the default time zone, so
            // 0 becomes 01 - 01 - 1970 in a UTC zone.
            var paymentDate =
                SimpleDateFormat("dd - MM - yyyy", Locale.getDefault()).format(model.paymentdate)
            var tripDate = SimpleDateFormat("dd - MM - yyyy", Locale.getDefault()).format(
                model.tripdate
            )
            // Only the top row gets the labels, so it doubles as a header; both strings are
            // rebuilt on each bind, so a recycled holder never keeps them.
            if (adapterPosition == 0) {
                paymentDate += " (Payment Date)"
                tripDate += " (Trip Date)"
            }
            itemView.findViewById<TextView>(R.id.paymentDateTv).text = paymentDate
            itemView.findViewById<TextView>(R.id.tripDateTv).text = tripDate
            itemView.findViewById<TextView>(R.id.amountTv).text = model.tripvalue.toString()
        }
    }
}
