/*
 * Reply model; every field has a default, so an empty instance is always available.
 */
package com.dravirix.bop.profit

data class SummaryRes(
    val payablesummary: Payablesummary = Payablesummary(),
    val reimbursesummary: Fullsummary = Fullsummary(),
    val response: String = "",
    val responsestatus: Int = -1
)
