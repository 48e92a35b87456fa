/*
 * Bind token with its region number, defaulting to empty and zero.
 */
package com.dratanex.care.domain.model

data class BindToken(
    val bindToken: String = "",
    val regionId: Int = 0,
) : BaseBean
