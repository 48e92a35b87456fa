/*
 * Holds a self flag and an iotId string, which default to false and empty.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class GetBindInfoResult(
    val self: Boolean = false,
    val iotId: String = ""
) : BaseBean
