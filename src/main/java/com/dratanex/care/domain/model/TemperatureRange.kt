/*
 * Holds a pair of integer temperature bounds, both defaulting to zero.
 */
package com.dratanex.care.domain.model

data class TemperatureRange(
    /** 最小温度 */
    val minTemperature: Int = 0,
    /** 最大温度 */
    val maxTemperature: Int = 0,
) : BaseBean
