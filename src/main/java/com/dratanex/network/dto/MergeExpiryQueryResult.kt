/*
 * Holds flags from a merge query; needMerge uses two of them and ignores forceMerge.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class MergeExpiryQueryResult(
    val enabled: Boolean = false,
    val unifiedStatus: String = "",
    val forceMerge: Boolean = false
) : BaseBean {
    /**
     * Returns true only when enabled and unifiedStatus equals "N", in either case, so "n" also
     * counts.
     */
    fun needMerge():Boolean{
        return enabled && unifiedStatus.equals("N", true)
    }
}
