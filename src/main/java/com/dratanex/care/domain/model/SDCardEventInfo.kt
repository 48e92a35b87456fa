/*
 * Describes one event read through Gson, with JSON keys mapped by SerializedName.
 */
package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

/**
 * objIdList splits objIds on commas and drops blank pieces, so "a,,b" gives [a, b] and the empty
 * default gives an empty list.
 */
data class SDCardEventInfo(
    // 图片Id
    @SerializedName("PicId") val picId: String = "",
    // 事件开始时间
    @SerializedName("StartTime") val beginTime: String = "",
    // 事件结束时间
    @SerializedName("EndTime") val endTime: String = "",
    // 事件类型
    @SerializedName("EventType") val eventType: Int = 0,
    // AI描述
    @SerializedName("AiDesc") val aiDesc: String? = null,
    // 过滤物体数量
    @SerializedName("ObjNum") val objNum: Int = 0,
    // 过滤物体ID
    @SerializedName("ObjPicId") val objIds: String = "",
) : BaseBean {
    // 过滤物体ID
    val objIdList: List<String> get() = objIds.split(",").filter { it.isNotBlank() }
}
