/*
 * Holds a task status and an optional text summary.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class Data(
    val taskStatus: Int = 0,
    val textSummaryInfo: TextSummaryInfo? = null
) : BaseBean
