/*
 * Holds a Wi-Fi SSID and password, which Gson serializes under the keys "s" and "p".
 */
package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

data class LocalWifiInfo(
    @SerializedName("s") val ssid: String = "",
    @SerializedName("p") val password: String = ""
) : BaseBean
