/*
 * Wraps the Wi-Fi networks Gson reads from the wifilist key, empty by default.
 */
package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

data class WifiListResult(
    @SerializedName("wifilist")
    val wifiList: List<WifiInfo> = emptyList()
) : BaseBean
