/*
 * This is the reply to a history request: the fragment appends payment to its list and keeps
 * currentpage as the next page to ask for.
 */
package com.dravirix.bop.history

data class HistoryRes(
    val response: String = "",
    val responsestatus: Int = -1,
    val currentpage: Int = -1,
    val payment: List<PaymentItem> = listOf()
)
