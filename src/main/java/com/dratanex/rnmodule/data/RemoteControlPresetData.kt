/*
 * Holds one integer preset, which is zero by default, and implements BaseBean like the other
 * classes here.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class RemoteControlPresetData(
    val preset: Int = 0,
) : BaseBean
