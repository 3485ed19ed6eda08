/*
 * One future payment: two epoch-millisecond dates, a status code and the trip value.
 */
package com.dravirix.bop.future

data class FuturepaymentItem(
        val paymentdate: Long = 0L,
        val tripdate: Long = 0L,
        val paymentstatus: Int = -1,
        val tripvalue: Double = 0.0
)
