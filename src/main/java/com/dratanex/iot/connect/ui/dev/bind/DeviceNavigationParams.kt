package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import navigation.NavGraphBuilder

/**
 * 将设备与路由参数写入导航的 extras
 */
class DeviceNavigationParams(
    private val device: BleScanDevice,
    private val reconfig: Boolean,
    private val forceGuide: Boolean,
    private val trans: Boolean,
) : Function1<NavGraphBuilder, Unit> {
    override fun invoke(t: NavGraphBuilder) {
        // These key strings are the contract with whatever reads the extras, so changing one here
        // means changing the reader too.
        t.navigator.extras.putParcelable("param_device", device)
        t.navigator.extras.putBoolean("param_reconfig", reconfig)
        t.navigator.extras.putBoolean("param_force_guide", forceGuide)
        t.navigator.extras.putBoolean("param_trans", trans)
    }
}
