/*
 * Clickable span that asks the scan activity for Bluetooth permission when tapped, drawn as a
 * green underlined link. It behaves the same as ScanSettingsLinkSpan.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.dratanex.iot.connect.R

class ScanHelpLinkSpan(
    private val activity: ScanDeviceActivity,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        activity.requestBluetoothPermissionWithResult()
    }
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = activity.getColor(R.color.bg_green)
        ds.isUnderlineText = true
    }
}
