/*
 * Configures a navigation Intent by writing the scanned device and three route flags under fixed
 * string keys. The receiving screen must read them back with the same keys.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import android.content.Intent

/**
 * 将设备与路由参数写入导航的 extras
 */
class DeviceNavigationParams(
    private val device: BleScanDevice,
    private val reconfig: Boolean,
    private val forceGuide: Boolean,
    private val trans: Boolean,
) : Function1<Intent, Unit> {
    override fun invoke(t: Intent) {
        // Because this putExtra call compiles, BleScanDevice must be Parcelable or Serializable.
        t.putExtra("param_device", device)
        t.putExtra("param_reconfig", reconfig)
        t.putExtra("param_force_guide", forceGuide)
        t.putExtra("param_trans", trans)
    }
}
