/*
 * Holds payable totals, a list of payments and a date string, each defaulting to zero or empty.
 */
package com.dravirix.bop.profit

data class Payablesummary(
    val principal : Double = 0.0,
    val fee : Double = 0.0,
    val percentage : Double = 0.0,
    val payments :List<PaymentsItem> = arrayListOf(),
    val gst : Double = 0.0,
    val profit : Double = 0.0,
    val date : String =""
)
