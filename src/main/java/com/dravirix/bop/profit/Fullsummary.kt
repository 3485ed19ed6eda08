/*
 * Holds five Double summary totals, each defaulting to zero.
 */
package com.dravirix.bop.profit

data class Fullsummary(
    val principal : Double = 0.0,
    val fee : Double = 0.0,
    val percentage : Double = 0.0,
    val gst : Double = 0.0,
    val profit : Double = 0.0

    )
