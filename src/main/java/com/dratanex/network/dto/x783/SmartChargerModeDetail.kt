/*
 * Gives a mode an integer id and name, and lists its ports as SmartChargerMode entries.
 */
package com.dratanex.network.dto.x783

import com.dratanex.care.domain.model.BaseBean

data class SmartChargerModeDetail(
    val id: Int = 0,
    val modeName: String = "",
    val portList: ArrayList<SmartChargerMode> = arrayListOf()
): BaseBean
