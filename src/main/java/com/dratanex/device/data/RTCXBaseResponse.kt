/*
 * Generic Gson-mapped response envelope: a numeric code, an optional id and a typed data payload.
 */
package com.dratanex.device.data

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean

data class RTCXBaseResponse<T>(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("data")
    val data: T,
) : BaseBean
