/*
 * Carries a success flag, a numeric code and an ETag string as one immutable value.
 */
package com.dratanex.network.client

data class CloudUploadResult(
    val isSuccessful: Boolean,
    val code: Int,
    val eTag: String,
)
