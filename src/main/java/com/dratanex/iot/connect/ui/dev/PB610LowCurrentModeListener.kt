/*
 * Reacts to the low-current-mode switch: it ignores changes while the activity suppresses the
 * listener or the device is disconnected, refuses to enable the mode while the device reports
 * charging or charge-discharge, and otherwise sends the new state to the device in a lifecycle
 * coroutine.
 */
package com.dratanex.iot.connect.ui.dev

import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R

class PB610LowCurrentModeListener(
    val activity: PB610DetailActivity,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        button: CompoundButton,
        isChecked: Boolean,
    ) {
        if (activity.suppressSwitchListener || !activity.isDeviceConnected()) {
            return
        }
        if (isChecked) {
            val currentChargeStateEnum = activity.viewModel.getCurrentChargeStateEnum()
            // Turning the mode off is never blocked; on refusal a toast explains and the switch is
            // resynced instead of sending a command.
            if (currentChargeStateEnum == "charging" || currentChargeStateEnum == "chargeDischarge") {
                val string = activity.getString(R.string.str120000000000052)
                PB610BaseActivity.showToast(activity, string, false)
                activity.syncLowCurrentModeSwitch()
                return
            }
        }
        activity.lifecycleScope.launchCoroutine { activity.setLowCurrentModeEnabled(isChecked) }
    }
}
