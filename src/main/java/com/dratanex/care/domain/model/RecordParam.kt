/*
 * Holds recording settings as three integer fields, each defaulting to zero.
 */
package com.dratanex.care.domain.model

data class RecordParam(
    val RecMode: Int = 0,
    val StreamType: Int = 0,
    val AudioEnable: Int = 0,
) : BaseBean
