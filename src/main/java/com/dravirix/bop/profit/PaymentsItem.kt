/*
 * One payment: an amount with paid and trip timestamps in epoch milliseconds.
 */
package com.dravirix.bop.profit

data class PaymentsItem(
    val amount : Double = 0.0,
    val tripdate : Long = 0L,
    val paiddate : Long = 0L
)
