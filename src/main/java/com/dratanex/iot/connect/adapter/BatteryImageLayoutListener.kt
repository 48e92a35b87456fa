/*
 * Waits for a layout pass in which the view has a positive width, then runs the adapter's battery
 * layout once with the stored level and flag, detaches itself and clears the fl_device_image tag
 * that held it; passes at zero width leave it attached.
 */
package com.dratanex.iot.connect.adapter

import android.view.View
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.databinding.ItemDeviceBigCardBinding as BigCardBinding

class BatteryImageLayoutListener(
    private val adapter: DeviceBigCardAdapter,
    val binding: BigCardBinding,
    val batteryLevel: Int,
    val charging: Boolean,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        if (v.width > 0) {
            adapter.layoutCardViews(binding, v.width, batteryLevel, charging)
            v.removeOnLayoutChangeListener(this)
            v.setTag(R.id.fl_device_image, null)
        }
    }
}
