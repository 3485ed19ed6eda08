/*
 * Holds the server reply for future payments: the items plus a status text and code.
 */
package com.dravirix.bop.future

data class FutureRes(
        val futurepayment: List<FuturepaymentItem> = listOf(),
        val response: String = "",
        val responsestatus: Int = -1
)
