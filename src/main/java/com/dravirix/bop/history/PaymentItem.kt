/*
 * This is one history row: paymentstatus 1 selects the debit layout, and reimburse 1 shows the
 * reimbursement icon.
 */
package com.dravirix.bop.history

data class PaymentItem(
    val date: String = "",
    val tripdate: String = "",
    val tripvalue: Double = 0.0,
    val fee: String = "",
    val principalamount: String = "",
    val reimburse: Int = -1,
    val paymentstatus: Int = -1
)
