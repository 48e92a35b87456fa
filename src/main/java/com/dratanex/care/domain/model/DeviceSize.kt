/*
 * Device length and width as integers, both defaulting to zero.
 */
package com.dratanex.care.domain.model

data class DeviceSize(
    val length: Int = 0,
    val width: Int = 0
) : BaseBean
