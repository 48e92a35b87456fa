/*
 * Invoking an instance finishes the wrapped setup activity, closing that screen.
 */
package com.dratanex.iot.connect.ui.dev.bind

internal class AddUsbDeviceFinish(
    private val activity: BleDeviceSetupActivity,
) {
    operator fun invoke() = activity.finish()
}
