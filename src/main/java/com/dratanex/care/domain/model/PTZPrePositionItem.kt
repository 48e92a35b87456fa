/*
 * Describes one preset position slot; hasData simply mirrors use, whatever picid holds.
 */
package com.dratanex.care.domain.model

/**
 * 单条预置位
 */
data class PTZPrePositionItem(
    val index: Int = 0,
    val use: Boolean = false,
    val picid: String? = null
) : BaseBean {

    val hasData: Boolean
        get() = use
}
