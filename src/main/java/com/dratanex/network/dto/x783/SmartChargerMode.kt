/*
 * Describes one port by name, Float power and protocol names, with empty or zero defaults.
 */
package com.dratanex.network.dto.x783

import com.dratanex.care.domain.model.BaseBean

data class SmartChargerMode(
    val portName: String = "",
    val portPower: Float = 0f,
    val portProtocols: ArrayList<String> = arrayListOf()

): BaseBean
