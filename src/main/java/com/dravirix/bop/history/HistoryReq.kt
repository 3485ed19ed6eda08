/*
 * This is the request body sent by getHistory, carrying the fragment's current page counter.
 */
package com.dravirix.bop.history

data class HistoryReq(val page: Int)
