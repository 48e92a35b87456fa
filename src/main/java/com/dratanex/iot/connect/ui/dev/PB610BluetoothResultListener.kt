/*
 * Handles the result of the Bluetooth enable request: whatever the result code, it checks the
 * adapter state itself and, only if Bluetooth is now on, runs the detail activity's post-enable
 * check in a lifecycle coroutine.
 */
package com.dratanex.iot.connect.ui.dev

import androidx.lifecycle.lifecycleScope
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import ble.manager.BleManager
import com.dratanex.common.ext.launchCoroutine

class PB610BluetoothResultListener(
    val activity: PB610DetailActivity,
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (BleManager.Holder.instance.isBluetoothEnabled()) {
            activity.lifecycleScope.launchCoroutine { activity.checkBluetoothAfterEnable() }
        }
    }
}
