/*
 * Describes one Wi-Fi network read by Gson; password has no annotation, so its key is the field
 * name.
 */
package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

data class WifiInfo(
    @SerializedName("ssid")
    val ssid: String = "",
    val password : String? = null,
    @SerializedName("signal")
    val rssi: Int = 0,
    @SerializedName("encrypted")
    val isLock: Boolean = true
) : BaseBean {
    /**
     * A null password becomes an empty string.
     */
    fun getPasswordStr() = password ?: ""
}
