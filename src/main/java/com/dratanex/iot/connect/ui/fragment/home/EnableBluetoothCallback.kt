/*
 * Ignores the result code from the Bluetooth-enable screen and asks BleManager whether Bluetooth
 * is on; if so, it reconnects the fragment's pending card in a coroutine.
 */
package com.dratanex.iot.connect.ui.fragment.home

import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import ble.manager.BleManager

class EnableBluetoothCallback(
    val fragment: DevicesFragment
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        val cardInfo = fragment.pendingConnectCard
        val isBluetoothEnabled = BleManager.Holder.instance.isBluetoothEnabled()
        if (isBluetoothEnabled) {
            fragment.lifecycleScope.launchCoroutine {
                cardInfo?.let { fragment.connectDeviceWithPermission(it, true) }
            }
        }
        // cardInfo was read before this line, so clearing the field still leaves the launched
        // coroutine its card.
        fragment.pendingConnectCard = null
    }
}
