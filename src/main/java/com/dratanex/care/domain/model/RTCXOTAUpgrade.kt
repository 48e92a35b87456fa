/*
 * Describes an upgrade by url, size, md5sum, version and module, each defaulting to empty or zero.
 */
package com.dratanex.care.domain.model

data class RTCXOTAUpgrade(
    val url: String="",
    val size: Long=0,
    val md5sum: String="",
    val version: String="",
    val module: String="",
) : BaseBean
