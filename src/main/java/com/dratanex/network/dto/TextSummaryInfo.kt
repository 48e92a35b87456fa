/*
 * Holds an optional summary text and an optional list of highlight strings; both stay null when
 * not given.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class TextSummaryInfo(
    val summary:String?=null,
    val highlights:List<String>?=null
): BaseBean
