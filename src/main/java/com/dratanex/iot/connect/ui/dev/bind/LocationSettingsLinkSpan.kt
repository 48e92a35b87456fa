/*
 * Clickable text span that opens location settings through the scan activity's locationHelper,
 * drawn as a green underlined link.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.dratanex.iot.connect.R

/**
 * 单击后跳转到系统定位设置页
 */
class LocationSettingsLinkSpan(
    private val activity: ScanDeviceActivity,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        activity.locationHelper.openLocationSettings(activity)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The super call applies the default link styling first; colour and underline are then
        // overridden.
        super.updateDrawState(ds)
        ds.color = activity.getColor(R.color.bg_green)
        ds.isUnderlineText = true
    }
}
