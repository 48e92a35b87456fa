/*
 * Holds license credentials as three strings that default to empty.
 */
package com.dratanex.care.domain.model

data class RTCXLicense(
    val productKey: String="",
    val deviceName: String="",
    val deviceSecret: String="",
) : BaseBean
