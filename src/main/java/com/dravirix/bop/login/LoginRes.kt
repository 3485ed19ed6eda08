package com.dravirix.bop.login

/**
 * responsestatus 1 is a sign-in; any other value carries the reason in response.
 */
data class LoginRes(
    val response: String = "",
    val responsestatus: Int = -1,
    val token: String = "",
    val name: String = ""
)
