package com.dratanex.uikit.dialog

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

/**
 * 通用列表项模型
 */

@Parcelize
data class UActionItem(
    val itemId: String,
    @param:DrawableRes val iconRes: Int = 0,
    val text: CharSequence,
    /**
     * 是否是选中项
     */
    val selected: Boolean = false,
    val selectAll: Boolean = false
) : Parcelable
