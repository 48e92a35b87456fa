/*
 * Takes text from the rename dialog and launches a coroutine in the fragment's lifecycle scope
 * that asks the fragment to rename the captured device.
 */
package com.dratanex.iot.connect.ui.fragment.home

import androidx.lifecycle.lifecycleScope
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.common.ext.launchCoroutine

/**
 * Handles rename device callback
 */
class RenameDeviceCallback(
    val fragment: DevicesFragment,
    val device: HomeDevice<*>
) : (String) -> Unit {

    override fun invoke(newName: String) {
        fragment.lifecycleScope.launchCoroutine {
            fragment.renameDevice(newName, device)
        }
    }
}
