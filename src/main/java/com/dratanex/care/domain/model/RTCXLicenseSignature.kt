/*
 * Groups seven string fields, among them a sign and timestamp, each defaulting to empty.
 */
package com.dratanex.care.domain.model

data class RTCXLicenseSignature(
    val sn: String="",
    val version: String="",
    val nonce: String="",
    val mac: String="",
    val productModel: String="",
    val sign: String="",
    val timestamp: String="",
) : BaseBean
