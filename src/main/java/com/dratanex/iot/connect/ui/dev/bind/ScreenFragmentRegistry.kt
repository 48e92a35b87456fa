/*
 * Chooses the setup screen fragment to show for each ScreenState. getConfig returns a
 * ScreenFragmentConfig that pairs a string key with a lambda that builds a new fragment each time
 * it is called, or returns null. The registry keeps no state, so calls can happen in any order.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.iot.connect.guide.GuideStyle
import com.dratanex.iot.connect.ui.fragment.deviceSetup.BleConnectFragment
import com.dratanex.iot.connect.ui.fragment.deviceSetup.DeviceActiveGuideAllInOneFragment
import com.dratanex.iot.connect.ui.fragment.deviceSetup.DeviceActiveGuideFragment
import com.dratanex.iot.connect.ui.fragment.deviceSetup.DeviceSettingUpFragment
import com.dratanex.iot.connect.ui.fragment.deviceSetup.DeviceSetupFailFragment
import com.dratanex.iot.connect.ui.fragment.deviceSetup.DeviceSetupTipFragment
import com.dratanex.iot.connect.ui.fragment.deviceSetup.FindTargetDevFragment
import com.dratanex.iot.connect.ui.fragment.deviceSetup.UsbFindingSetupFragment
import com.dratanex.iot.connect.ui.fragment.deviceSetup.WifiConfigFragment
import com.dratanex.iot.connect.viewModel.ScreenState

/**
 * The when is an expression with no else branch, so the compiler requires a branch for every
 * ScreenState. A new state will not compile until it is mapped here.
 */
object ScreenFragmentRegistry {
    // Screens without a dedicated fragment map to null.
    @JvmStatic
    fun getConfig(screen: ScreenState): ScreenFragmentConfig? = when (screen) {
        ScreenState.Connecting,
        ScreenState.Paused,
        ScreenState.Completed, ScreenState.Idle, ScreenState.Success,-> null

        ScreenState.Cancelled, ScreenState.Retry ->
            ScreenFragmentConfig("find") { FindTargetDevFragment() }

        ScreenState.Resumed ->
            ScreenFragmentConfig("usbFinding") { UsbFindingSetupFragment() }

        ScreenState.Disconnected ->
            ScreenFragmentConfig("connect") { BleConnectFragment() }

        // These states share the "fail" key and DeviceSetupFailFragment with WifiConfigFailed and
        // BindFailed below.
        ScreenState.Connected, ScreenState.Scanning,is ScreenState.PairingInvalid ->
            ScreenFragmentConfig("fail") { DeviceSetupFailFragment() }

        is ScreenState.DeviceActiveGuide ->{
            // Only the guideStyle carried by DeviceActiveGuide decides the result. For example,
            // ALL_IN_ONE yields key "guide_all" with DeviceActiveGuideAllInOneFragment.
            val guideStyle=screen.guideStyle
            // This inner when is also exhaustive, over GuideStyle, so a new style must be given a
            // branch before the code compiles.
            when(guideStyle){
                GuideStyle.STEP_BY_STEP -> ScreenFragmentConfig("guide"){ DeviceActiveGuideFragment() }
                GuideStyle.ALL_IN_ONE -> ScreenFragmentConfig("guide_all"){DeviceActiveGuideAllInOneFragment()}
            }
        }


        // All four states here resolve to the same "tip" key and DeviceSetupTipFragment.
        ScreenState.Binding, ScreenState.Timeout2,is ScreenState.DeviceCannotBind,ScreenState.Configuring ->
            ScreenFragmentConfig("tip") { DeviceSetupTipFragment() }

        ScreenState.Unsupported ->
            ScreenFragmentConfig("wifiConfig") { WifiConfigFragment() }

        is ScreenState.SettingUp ->
            ScreenFragmentConfig("settingUp") { DeviceSettingUpFragment() }

        is ScreenState.WifiConfigFailed,
        is ScreenState.BindFailed ->
            ScreenFragmentConfig("fail") { DeviceSetupFailFragment() }
    }

}
