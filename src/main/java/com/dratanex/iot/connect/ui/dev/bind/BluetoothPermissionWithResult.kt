/*
 * Asks for location and Bluetooth permissions together through PermissionRequester, suspends until
 * the answer arrives, then passes that single combined result to the callback given at
 * construction.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.commonui.utils.Permission
import com.dratanex.commonui.utils.PermissionRequester
import com.dratanex.permission.PermissionResult

class BluetoothPermissionWithResult(
    private val activity: ScanDeviceActivity,
    private val permission: (PermissionResult) -> Unit
) {
    suspend operator fun invoke() {
        val permissions = arrayOf(Permission.Location, Permission.Bluetooth)
        val result = PermissionRequester.requestPermissions(activity, permissions)
        permission(result)
    }
}
