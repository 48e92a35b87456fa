/*
 * Holds one integer mode, zero by default, as a BaseBean value.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class CaseSetRemoteControlModeParams(
    val mode: Int = 0
) : BaseBean
