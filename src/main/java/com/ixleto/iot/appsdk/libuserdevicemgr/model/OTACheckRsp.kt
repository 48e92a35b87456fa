/*
 * Result of an OTA check, with versions, status, package size, signature, signing method, download
 * URL, details and OTA type, all of them nullable.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class OTACheckRsp(
    val currentVersion: String?,
    val moduleName: String?,
    val status: String?,
    val firmwareVersion: String?,
    val size: Int?,
    val sign: String?,
    val signMethod: String?,
    val url: String?,
    val details: String?,
    val otaType: String?
)
