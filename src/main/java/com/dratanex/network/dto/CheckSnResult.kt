/*
 * Carries the snRegion and userRegion numbers, both defaulting to 0.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class CheckSnResult(
    val snRegion: Int = 0,
    val userRegion: Int = 0
) : BaseBean
