/*
 * Holds one integer mode, which defaults to zero when no value is supplied.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class RemoteControlModeData(
    val mode: Int = 0,
) : BaseBean
