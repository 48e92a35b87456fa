/*
 * Names a file with a nullable size and a SHA-256 string that defaults to empty.
 */
package com.dratanex.bundle

data class RnBundleFileRef(
    val file: String = "",
    val size: Long? = null,
    val sha256: String = ""
)
