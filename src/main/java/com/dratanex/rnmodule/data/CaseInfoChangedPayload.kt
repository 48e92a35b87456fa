/*
 * Carries a nullable wallpaperId and battery, while color, preset and mode default to empty or
 * zero.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class CaseInfoChangedPayload(
    val wallpaperId: Int? = null,
    val battery: Int? = null,
    val color: String = "",
    val preset: Int = 0,
    val mode: String = ""
) : BaseBean
