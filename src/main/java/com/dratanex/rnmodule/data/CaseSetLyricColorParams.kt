/*
 * Holds one color string, empty by default, as a BaseBean value.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class CaseSetLyricColorParams(
    val color: String = ""
) : BaseBean
