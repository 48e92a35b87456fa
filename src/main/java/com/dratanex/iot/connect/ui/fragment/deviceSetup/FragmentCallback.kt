/*
 * A no-argument callback that dispatches on kind: 0 calls self() on a DeviceSetupFailFragment, and
 * any other value asks the wifi list dialog's host to refresh.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import androidx.fragment.app.Fragment
import kotlin.Function0

/**
 * kind must match the fragment's type, because each branch casts it and throws ClassCastException
 * otherwise.
 */
class FragmentCallback(private val fragment: Fragment, private val kind: Int) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> (fragment as DeviceSetupFailFragment).self()
            else -> {
                val dialog = fragment as BottomWifiListDialog
                // The host is the parent fragment if it implements Host, otherwise the context
                val host = (dialog.parentFragment as? BottomWifiListDialog.Host)
                    ?: (dialog.requireContext() as? BottomWifiListDialog.Host)
                host?.onRefresh()
            }
        }
    }
}
