/*
 * Holds one recording's start and end times as strings, read by Gson.
 */
package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

data class SDCardRecordInfo(
    // 录像开始时间
    @SerializedName("StartTime") val beginTime: String = "",
    // 录像结束时间
    @SerializedName("EndTime") val endTime: String = "",
) : BaseBean
