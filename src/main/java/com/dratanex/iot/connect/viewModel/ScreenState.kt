/*
 * The states of a device connect, bind and Wi-Fi setup screen form a sealed hierarchy, so a when
 * over ScreenState can cover every case without an else branch. States with no data are singleton
 * objects. States that carry a MAC, a code, a setup step or a scanned device are data classes,
 * compared by value.
 */
package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.iot.connect.guide.GuideStyle

sealed class ScreenState {
    object Idle                 : ScreenState()
    object Scanning             : ScreenState()
    object Connecting           : ScreenState()
    object Connected            : ScreenState()
    object Disconnected         : ScreenState()
    data class  PairingInvalid(val mac: String) : ScreenState(), BaseBean
    object Binding              : ScreenState()
    object Configuring          : ScreenState()
    /**
     * A SettingUp built without arguments starts at the SendingWifi step.
     */
    data class  SettingUp(val step: WifiSetupStep = WifiSetupStep.SendingWifi) : ScreenState(), BaseBean
    object Timeout2             : ScreenState()
    object Success              : ScreenState()
    object Retry                : ScreenState()
    data class  BindFailed(val code: Int = 0)       : ScreenState(), BaseBean
    data class  DeviceCannotBind(val code: Int = 0) : ScreenState(), BaseBean
    object Cancelled            : ScreenState()
    object Completed            : ScreenState()
    object Paused               : ScreenState()
    object Resumed              : ScreenState()
    object Unsupported          : ScreenState()
    /**
     * Built with only a device, this uses the step-by-step guide style and fromConnectFailed
     * false.
     */
    data class DeviceActiveGuide(
        val device           : BleScanDevice,
        val guideStyle       : GuideStyle = GuideStyle.STEP_BY_STEP,
        val fromConnectFailed: Boolean     = false,
    ) : ScreenState(), BaseBean
    data class WifiConfigFailed(val code: Int = 0) : ScreenState(), BaseBean
}
