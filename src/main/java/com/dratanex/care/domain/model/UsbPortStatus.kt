/*
 * Holds one USB port's state, connection flag, power, current, voltage and fast-charge protocol
 * code.
 */
package com.dratanex.care.domain.model

data class UsbPortStatus(
    val portIndex: Int = 0,
    val portState: Int = 0,
    val isConnected: Boolean = false,
    val power: Int = 0,
    val current: Int = 0,
    val voltage: Int = 0,
    val fastChargeProtocol: Byte = 0
) : BaseBean
