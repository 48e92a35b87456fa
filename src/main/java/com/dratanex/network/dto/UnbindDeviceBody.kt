/*
 * Implements DeviceUnbindRequest as a data class, overriding its unique code, serial number, type
 * and optional extra map, each with a default.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

import device.info.DeviceUnbindRequest

data class UnbindDeviceBody(
    override val deviceUniqueCode: String = "",
    override val productSerialNo: String = "",
    override val deviceType: String = "",
    override val extra: Map<String, Any>? = null
): DeviceUnbindRequest, BaseBean
