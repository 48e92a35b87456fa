/*
 * Groups id, key and secret strings, each empty by default; only sdkLicenseCode is var, so it
 * alone can be reassigned after construction.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class LicenseInfo(
    val appId: String = "",
    val apiKey: String = "",
    val apiSecret: String = "",
    val rtAsrApiKey: String = "",
    val raAsrApiKey: String = "",
    val summaryAppId:String="",
    val summaryAccessKey:String="",
    val summaryAccessSecret:String="",
    var sdkLicenseCode:String=""
) : BaseBean
