/*
 * Device status holding a state, storage sizes and times, all defaulting to zero.
 */
package com.dratanex.care.domain.model

data class DevInfo(
    val State: Int = 0,

    val FreeSize: Int = 0, val TotalSize: Int = 0,

    val StartTime: Long = 0, val TotalTime: Int = 0
) : BaseBean
