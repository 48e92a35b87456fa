/*
 * Describes one USB port by its id; every other reading is optional and defaults to null when not
 * given.
 */
package com.dratanex.thingmodel

import com.dratanex.care.domain.model.BaseBean

data class PowerBankUsbPortState(
    val portId: Int,
    val portStateName: String? = null,
    val portStateLabel: String? = null,
    val portPower: Double? = null,
    val voltage: Int? = null,
    val current: Int? = null,
    val chargeProto: Int? = null,
) : BaseBean
