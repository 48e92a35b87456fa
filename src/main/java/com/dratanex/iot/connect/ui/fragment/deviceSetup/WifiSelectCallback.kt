/*
 * A one-argument callback dispatching on kind: 0 forwards the argument as a nullable Int to
 * DeviceSetupFailFragment.onOptionSelected. Any other kind hands it as a WifiInfo to the dialog's
 * host, then dismisses the dialog.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import androidx.fragment.app.Fragment
import com.dratanex.care.domain.model.WifiInfo

class WifiSelectCallback(private val fragment: Fragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> (fragment as DeviceSetupFailFragment).onOptionSelected(p1 as Int?)
            else -> {
                val dialog = fragment as BottomWifiListDialog
                // A null or non-WifiInfo argument makes this cast throw before the host is
                // notified or the dialog dismissed.
                val wifi = p1 as WifiInfo
                // The host is the parent fragment if it implements Host, otherwise the context
                val host = (dialog.parentFragment as? BottomWifiListDialog.Host)
                    ?: (dialog.requireContext() as? BottomWifiListDialog.Host)
                host?.onWifiSelected(wifi)
                dialog.dismiss()
            }
        }
    }
}
