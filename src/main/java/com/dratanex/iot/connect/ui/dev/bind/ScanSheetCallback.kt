package com.dratanex.iot.connect.ui.dev.bind

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** The product sheet of [ScanDeviceActivity]: fully open or fully closed, the sheet's texts follow. */
class ScanSheetCallback(private val activity: ScanDeviceActivity) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
    }

    /** Only the extremes change anything: any offset at or below 0 counts as closed. */
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        if (slideOffset >= 1.0f) {
            activity.scanRequested = true
            activity.updateSheetContent(true)
        } else if (slideOffset <= 0.0f) {
            activity.scanRequested = false
            activity.updateSheetContent(false)
        }
    }
}
