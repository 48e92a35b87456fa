/*
 * Renders BLE device-setup progress as three rows (connect, Wi-Fi config, bind), redrawn from each
 * emission of the view model's uiState. A complete state, meaning Connecting or SettingUp at
 * Success, checks every row, calls setBottomButton(0, null, null) and calls autoExit, which waits
 * one second and then calls exitSetup. exitTriggered is shared between the collector and autoExit
 * so repeated complete states exit once. Spinner drawables are started only while the fragment is
 * resumed, and onResume and onPause start and stop them.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import coil3.load
import coil3.request.crossfade
import coil3.request.error
import coil3.request.placeholder
import com.dratanex.common.ext.collectStateInLifecycle
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.viewModel.ScreenState
import com.dratanex.iot.connect.viewModel.WifiSetupStep
import databinding.DeviceSettingUpBinding
import kotlinx.coroutines.delay
import logging.AppLogger

class DeviceSettingUpFragment : BaseBleDeviceSetupFragment<DeviceSettingUpBinding>() {
    /**
     * Set once exitSetup has been called and cleared by the collector whenever the state is not
     * complete, so a later return to completion can exit again.
     */
    private var exitTriggered = false

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): DeviceSettingUpBinding {
        return DeviceSettingUpBinding.inflate(inflater, container, false)
    }

    override fun initObserver() {
        collectStateInLifecycle(viewModel.uiState) { state ->
            setPageTitle(getString(R.string.str100000000000080))

            // Connecting is treated as complete just like SettingUp at Success; autoExit repeats
            // this same test after its delay.
            val isComplete =
                state.screen is ScreenState.Connecting ||
                        (state.screen is ScreenState.SettingUp && state.screen.step == WifiSetupStep.Success)
            if (!isComplete) {
                exitTriggered = false
            }

            binding.tvConnect.text = getString(R.string.str100000000000076)
            binding.ivConnectLoading.setImageResource(R.drawable.radio_checked_black)

            // Null for any screen other than SettingUp, so those screens fall into the else branch
            // below and show Wi-Fi configuration in progress.
            val step = (state.screen as? ScreenState.SettingUp)?.step
            if (isComplete) {
                binding.tvWifiConfig.text = getString(R.string.str100000000000078)
                binding.ivWifiConfigLoading.isInvisible = false
                binding.ivWifiConfigLoading.setImageResource(R.drawable.radio_checked_black)
                binding.tvBind.text = if (viewModel.isReconfigWifi) {
                    getString(R.string.str100000000000075)
                } else {
                    getString(R.string.str156483415836672)
                }
                binding.ivBindLoading.isInvisible = false
                binding.ivBindLoading.setImageResource(R.drawable.radio_checked_black)
                setBottomButton(0, null, null)
                // Called inside the collector, so it runs as part of handling this state and
                // rechecks the state after waiting.
                autoExit()
                return@collectStateInLifecycle
            }

            // Binding step: the Wi-Fi row is shown as done and the spinner moves to the bind row.
            if (step == WifiSetupStep.Binding) {
                binding.tvWifiConfig.text = getString(R.string.str100000000000078)
                binding.ivWifiConfigLoading.isInvisible = false
                binding.ivWifiConfigLoading.setImageResource(R.drawable.radio_checked_black)
                binding.tvBind.text = if (viewModel.isReconfigWifi) {
                    getString(R.string.str100000000000074)
                } else {
                    getString(R.string.str156483414894592)
                }
                binding.ivBindLoading.isInvisible = false
                startLoadingAnimation(binding.ivBindLoading)
            } else {
                binding.tvWifiConfig.text = getString(R.string.str100000000000077)
                binding.ivWifiConfigLoading.isInvisible = false
                startLoadingAnimation(binding.ivWifiConfigLoading)
                binding.tvBind.text = if (viewModel.isReconfigWifi) {
                    getString(R.string.str157408044037120)
                } else {
                    getString(R.string.str110000000000131)
                }
                // Invisible rather than gone, so the row keeps its layout space while it waits its
                // turn.
                binding.ivBindLoading.isInvisible = true
            }
        }
    }

    override fun initViews() {
        // Falls back to the default device image while loading and on a load error.
        binding.wifiConnectDevImage.load(viewModel.bleScanDevice.productInfo?.image) {
            placeholder(R.mipmap.device_default)
            crossfade(true)
            error(R.mipmap.device_default)
        }
    }


    override fun onResume() {
        super.onResume()
        updateAnimations(true)
    }

    override fun onPause() {
        // Spinners are stopped before the base pause handling runs.
        updateAnimations(false)
        super.onPause()
    }

    /**
     * Skips rows that are not visible, such as the hidden bind icon. The Animatable cast also
     * skips static checkmark drawables, so only spinners are started or stopped.
     */
    private fun updateAnimations(isResumed: Boolean) {
        listOf(
            binding.ivWifiConfigLoading,
            binding.ivBindLoading
        ).forEach { view ->
            if (view.isVisible) {
                (view.drawable as? Animatable)?.apply {
                    if (isResumed) start() else stop()
                }
            }
        }
    }

    private fun startLoadingAnimation(view: AppCompatImageView) {
        view.setImageResource(R.drawable.rotate_loading)
        // When not resumed, the spinner is left stopped; onResume starts it later through
        // updateAnimations.
        if (isResumed) {
            (view.drawable as? Animatable)?.start()
        }
    }

    // Waits briefly, then exits setup once if the screen still shows completion.
    private suspend fun autoExit() {
        AppLogger.d("DeviceSettingUpFragment", "scheduleAutoExit: wait 1000ms")
        delay(1000)

        // Reads the state again after the delay, because the screen may have left completion
        // during the wait.
        val currentState = viewModel.uiStateValue
        val isComplete =
            currentState.screen is ScreenState.Connecting ||
                    (currentState.screen is ScreenState.SettingUp && currentState.screen.step == WifiSetupStep.Success)
        if (!isComplete) {
            AppLogger.d("DeviceSettingUpFragment", "autoExit: skip because screen is no longer complete")
            return
        }
        // Stops a second complete emission that arrives during the wait from calling exitSetup
        // twice.
        if (exitTriggered) {
            AppLogger.d("DeviceSettingUpFragment", "autoExit: skip because exit was already triggered")
            return
        }

        exitTriggered = true
        AppLogger.d("DeviceSettingUpFragment", "autoExit: trigger exitSetup")
        viewModel.exitSetup()
    }
}
