/*
 * Holds a boxMacAddress string and a type integer, which default to empty and zero.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class CaseConnectParams(
    val boxMacAddress: String = "",
    val type: Int = 0
) : BaseBean
