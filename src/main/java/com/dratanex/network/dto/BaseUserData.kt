/*
 * Holds a reply's status code, message and success flag, with no data.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class BaseUserData(
    val code: Int = 0,
    val msg: String = "",
    val success: Boolean = false
) : BaseBean
