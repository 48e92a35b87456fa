/*
 * Result of binding a device, read from JSON by Gson using the SerializedName keys; each field
 * defaults to an empty string.
 */
package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

data class BindSuccess(
    @SerializedName("iotId") val iotId: String = "",
    @SerializedName("productKey") val productKey: String = "",
    @SerializedName("deviceName") val deviceName: String = ""
) : BaseBean
