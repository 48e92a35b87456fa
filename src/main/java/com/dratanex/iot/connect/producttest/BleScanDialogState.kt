/*
 * Dialog scan snapshot: scanning flag and found devices, defaulting idle and empty.
 */
package com.dratanex.iot.connect.producttest

import ble.device.BleDevice
import com.dratanex.care.domain.model.BaseBean

data class BleScanDialogState(val isScanning: Boolean = false,val deviceList : List<BleDevice> = emptyList()) : BaseBean {
}
