/*
 * Gson-mapped status report pairing a timestamp with an integer status; both default to zero.
 */
package com.dratanex.device.data

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean

data class RTCXStatus(
    @SerializedName("time")
    val time: Long = 0L,
    @SerializedName("status")
    val status: Int = 0,

    ) : BaseBean
