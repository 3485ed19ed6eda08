/*
 * Shows payments in a RecyclerView, one row for each PaymentsItem in the list passed to the
 * constructor. onCreateViewHolder inflates the row layout. onBindViewHolder passes the item at
 * each position to ViewHolder.bind, which formats both Long timestamps as dates and fills three
 * TextViews.
 */
package com.dravirix.bop.profit

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravirix.bop.R
import java.text.SimpleDateFormat
import java.util.Locale

class PaymentsAdapter(private val model: List<PaymentsItem>) :

    RecyclerView.Adapter<PaymentsAdapter.ViewHolder>() {




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because RecyclerView attaches each row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.payment_adapter,parent,false)
        return  ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(model[position])
    }

    override fun getItemCount() = model.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @SuppressLint("SetTextI18n")
        fun bind(model: PaymentsItem) = with(itemView) {
           // SimpleDateFormat reads the Long as milliseconds since the epoch and formats it with
           // the default locale and time zone.
           var paiddate =  SimpleDateFormat("dd - MM -yyyy", Locale.getDefault()).format(model.paiddate)
            var tripdate =  SimpleDateFormat("dd - MM -yyyy", Locale.getDefault()).format(model.tripdate)


            // The first row also labels which date is which
            if (adapterPosition == 0){
                paiddate += " (Paid Date)"
                tripdate += " (Trip Date)"
            }
            findViewById<TextView>(R.id.paidDateTv).text = paiddate
            findViewById<TextView>(R.id.tripDateTv).text = tripdate
            // Double.toString always shows a decimal part, so an amount of 1500 appears as
            // "1500.0".
            findViewById<TextView>(R.id.amountTv).text = model.amount.toString()

        }
    }
}
