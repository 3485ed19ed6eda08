package com.dravirix.bop.main

/**
 * version is the newest versionCode; response is the text shown when it is newer than the app's.
 */
data class VersionRes(
    val response: String = "",
    val responsestatus: Int = -1,
    val version: Int = -1
)
