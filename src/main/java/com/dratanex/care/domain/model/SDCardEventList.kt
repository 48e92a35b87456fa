/*
 * Gson model for a page of events, with a total count and an end flag.
 */
package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

data class SDCardEventList(
    @SerializedName("TotalNum") val total: Int = 0,
    @SerializedName("EndFlag") val endFlag: Boolean = false,
    // 事件列表
    @SerializedName("EventList") val eventList: List<SDCardEventInfo>? = null,
) : BaseBean
