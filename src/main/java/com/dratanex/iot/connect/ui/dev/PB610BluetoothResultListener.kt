package com.dratanex.iot.connect.ui.dev

import androidx.lifecycle.lifecycleScope
import ble.BleManagerHolder
import com.dratanex.common.ext.launchCoroutine
import e.a_2
import e.b_2

class PB610BluetoothResultListener(
    val activity: PB610DetailActivity,
) : b_2<a_2> {
    override fun onActivityResult(result: a_2) {
        val cutProvider = PB610DetailActivity.initView4ClickHook
        // The result object is not read. Bluetooth state is checked again, so a declined request
        // launches nothing.
        if (BleManagerHolder.instance.bleManager.isBluetoothEnabled()) {
            activity.lifecycleScope.launchCoroutine(block = enableBluetoothBlock(activity))
        }
    }
}
