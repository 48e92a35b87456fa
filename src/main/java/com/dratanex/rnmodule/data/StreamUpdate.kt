/*
 * Holds one streamed text piece, its index, and a completion flag.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class StreamUpdate(
    val index: Int = 0,
    val text: String = "",
    val isComplete: Boolean = false
) : BaseBean
