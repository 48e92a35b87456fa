package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

/**
 * 云台控制返回
 */
data class PTZControlResult(
    @SerializedName("ArriveLimit")
    val arriveLimit: Boolean = false
) : BaseBean
