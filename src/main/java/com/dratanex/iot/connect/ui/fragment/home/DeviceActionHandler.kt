/*
 * Sends a card tap to the fragment. For type 0 the item is a HomeDevice, and details open unless
 * the device needs BLE permission that is missing, in which case the permission prompt is shown
 * instead. Any other type treats the item as a DeviceItem and connects it.
 */
package com.dratanex.iot.connect.ui.fragment.home

import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.permission.PermissionCheck as PermissionUtils
import devicecard.DeviceItem

/**
 * Handles device card actions (type 0 for a device click, any other type for a card info click)
 */
class DeviceActionHandler(
    val fragment: DevicesFragment,
    val type: Int
) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when(type) {
            0 -> {
                // A mismatched item makes this unchecked cast throw ClassCastException.
                val it = item as HomeDevice<*>
                if (it.requestBlePermission) {
                    val isPermissionGranted = PermissionUtils.hasBlePermission(fragment.requireActivity())
                    if (!isPermissionGranted) {
                        fragment.showRequestBluetoothPermission(it, 0)
                    } else {
                        fragment.gotoDeviceDetails(it)
                    }
                } else {
                    fragment.gotoDeviceDetails(it)
                }
            }
            else -> {
                val it = item as DeviceItem
                fragment.connectDeviceWithPermission(it,true)
            }
        }
    }
}
