/*
 * Request body for login; both fields default to empty strings.
 */
package com.dravirix.bop.login

data class LoginReq(val username: String = "", val password: String = "")
