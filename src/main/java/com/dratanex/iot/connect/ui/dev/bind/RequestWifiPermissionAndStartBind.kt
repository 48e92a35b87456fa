package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.commonui.utils.Permission
import com.dratanex.commonui.utils.PermissionRequester

/**
 * Suspends until the permission request completes, so it must be called from a coroutine.
 */
private suspend fun BleDeviceSetupActivity.requestWifiPermissionAndStartBind() {
    // Binding starts once the request has finished, whatever its outcome
    PermissionRequester.requestPermissions(this, arrayOf(Permission.Wifi))
    viewModel.startBind()
}
