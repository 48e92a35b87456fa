/*
 * Holds a status code with an optional message and body text.
 */
package com.dratanex.network.client

data class RawHttpResponse(
    val code: Int,
    val message: String?,
    val body: String?
)
