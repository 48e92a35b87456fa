/*
 * Gson model holding a recording list that defaults to null.
 */
package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

data class SDCardRecordList(
    // 录像列表
    @SerializedName("RecordList") val recordList: List<SDCardRecordInfo>? = null,
) : BaseBean
