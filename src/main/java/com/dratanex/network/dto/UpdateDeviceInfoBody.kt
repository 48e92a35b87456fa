/*
 * Bundles a device's unique code, serial number and device name, each defaulting to empty text.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class UpdateDeviceInfoBody(
    val deviceUniqueCode: String = "",
    val productSerialNo: String = "",
    val deviceName: String = ""
): BaseBean
