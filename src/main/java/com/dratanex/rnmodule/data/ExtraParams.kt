package com.dratanex.rnmodule.data

import android.os.Parcelable
import com.dratanex.care.domain.model.BaseBean
import kotlinx.parcelize.Parcelize

/**
 * 扩展参数
 */
@Parcelize
data class ExtraParams(
    val iotId: String? = null,
    val productKey: String? = null,
    val networkStatus: Int = 0
) : Parcelable, BaseBean
