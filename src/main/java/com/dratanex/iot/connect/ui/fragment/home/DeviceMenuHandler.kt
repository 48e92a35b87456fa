/*
 * Acts on the first item picked from a device's menu by matching its itemId against three action
 * strings; an empty selection, a null item or any other id does nothing. Rename opens an input
 * dialog that reports to RenameDeviceCallback. Delete opens a confirmation dialog that reports to
 * DeleteDeviceCallback. Disconnect runs disconnectDevice in the fragment's lifecycle coroutine
 * scope.
 */
package com.dratanex.iot.connect.ui.fragment.home

import androidx.lifecycle.lifecycleScope
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.CommonDialogFragment
import com.dratanex.uikit.dialog.UActionItem
import com.dratanex.uikit.dialog.UInputDialog

/**
 * Handles device menu actions (rename, delete, disconnect)
 */
class DeviceMenuHandler(
    val fragment: DevicesFragment,
    val device: HomeDevice<*>
) : (List<*>) -> Unit {
    override fun invoke(selectedItems: List<*>) {
        // firstOrNull gives null for an empty list, and the nullable cast lets that null through,
        // but a non-null item of another type throws ClassCastException.
        val item = selectedItems.firstOrNull() as UActionItem?
        item?.itemId?.let { itemId ->
            when (itemId) {
                "rename_device" -> {
                    fragment.let { frag ->
                        val defaultName = device.device.deviceName

                        // The validator range and the two numbers in the help text are both 2 and
                        // 30, so changing the allowed name length means changing both.
                        val dialog = UInputDialog.Factory.create(
                            initialText = defaultName,
                            helpText = frag.getString(R.string.str120000000000101, frag.getString(R.string.str120000000000100), 2, 30),
                            validator = 2..30
                        )

                        dialog.showDialog(
                            fragmentManager = frag.requireActivity().supportFragmentManager,
                            tag = "UInputDialog",
                            lifecycleOwner = frag.viewLifecycleOwner
                        ) {
                            onTextChanged = RenameDeviceCallback(fragment, device)
                        }
                    }

                }
                "delete_device" -> {
                    fragment.let { frag ->
                        val deleteDialog = CommonDialogFragment.CommonDialogFactory.create(
                            title = R.string.str100000000000012,
                            message = R.string.str100000000000181,
                            leftBtnIdRes = R.string.str100000000000040,
                            rightBtnIdRes = R.string.str100000000000037,
                            cancelable = false
                        )

                        // The device captured by this handler is passed to the callback, so the
                        // confirmation acts on the device the menu was opened for.
                        CommonDialogFragment.show(
                            deleteDialog,
                            frag.requireActivity().supportFragmentManager,
                            frag.viewLifecycleOwner,
                            callbackArgs = DeleteDeviceCallback(fragment, device)
                        )
                    }
                }
                "disconnect_device" -> {
                    fragment.let { frag ->
                        frag.lifecycleScope.launchCoroutine {
                            disconnectDevice(device, fragment)
                        }
                    }
                }
            }
        }
    }
}
