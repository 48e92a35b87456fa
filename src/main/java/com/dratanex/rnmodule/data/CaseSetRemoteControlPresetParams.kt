/*
 * Holds one integer preset, zero by default, as a BaseBean value.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class CaseSetRemoteControlPresetParams(
    val preset: Int = 0
) : BaseBean
