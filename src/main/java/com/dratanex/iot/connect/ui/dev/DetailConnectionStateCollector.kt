/*
 * Turns each emitted connection state into an update of the device detail screen. The activity's
 * style hook runs first. A when over the three states then sets panel visibility, dims or restores
 * the common settings and enables or disables the top-bar right button. While connecting, the
 * loading indicator shown depends on the current theme's connectingAnimation, and the other two
 * states call hideConnectingIndicator instead. Each branch ends by moving the scroll view to a
 * position for that state.
 */
package com.dratanex.iot.connect.ui.dev

import android.view.View
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel
import kotlinx.coroutines.flow.FlowCollector
import app.ui.theme.LoadingIndicator

/**
 * 连接状态收集器
 * 处理连接状态变化，更新UI
 */
class DetailConnectionStateCollector(
    private val activity: PB610DetailActivity
) : FlowCollector<PB610DeviceDetailViewModel.ConnectionState> {

    /**
     * The style is applied before any visibility change, so both reflect the same state value.
     */
    override suspend fun emit(value: PB610DeviceDetailViewModel.ConnectionState) {
        // 应用连接状态样式
        activity.applyConnectionStateStyle(value)

        val viewBinding = activity.binding

        // 使用when表达式处理不同状态
        when (value) {
            // The info cards and connected panel are shown here, while llWarning is left as it
            // was, unlike the other two branches, which hide it.
            PB610DeviceDetailViewModel.ConnectionState.CONNECTED -> {
                // 已连接状态：停止加载动画
                with(viewBinding) {
                    llInfoCards.visibility = View.VISIBLE
                    llUnConnect.visibility = View.INVISIBLE
                    llConnecting.visibility = View.INVISIBLE
                    llConnected.visibility = View.VISIBLE
                    // Full opacity and an enabled right button appear only in this branch; both
                    // other states dim the settings to 0.3 and disable the button.
                    includeCommonSettings.root.alpha = 1f
                    topBar.ivRight.isEnabled = true
                }
                activity.hideConnectingIndicator()
                activity.updateScrollViewPosition(PB610DetailActivity.ScrollViewPosition.CONNECTED_NO_WARN)
            }

            PB610DeviceDetailViewModel.ConnectionState.CONNECTING -> {
                // 连接中状态：显示加载动画

                with(viewBinding) {
                    llInfoCards.visibility = View.GONE
                    llWarning.visibility = View.GONE
                    llUnConnect.visibility = View.INVISIBLE
                    llConnecting.visibility = View.VISIBLE
                    llConnected.visibility = View.INVISIBLE
                    includeCommonSettings.root.alpha = 0.3f
                    topBar.ivRight.isEnabled = false
                }

                // 使用when表达式处理加载指示器类型
                val motion = activity.viewModel.detailThemeFlow.value.motion
                // The theme value is read once per emission, so a theme change during CONNECTING
                // takes effect only on the next state emission.
                when (motion.connectingAnimation) {
                    is LoadingIndicator.Lottie -> {
                        with(activity.binding) {
                            pbConnecting.visibility = View.GONE
                            ivConnecting.visibility = View.VISIBLE
                            ivConnecting.playAnimation()
                        }
                    }

                    is LoadingIndicator.ProgressBar -> {
                        with(activity.binding) {
                            // The Lottie view is paused before it is hidden, so it stops animating
                            // while it is out of sight.
                            ivConnecting.pauseAnimation()
                            ivConnecting.visibility = View.GONE
                            pbConnecting.visibility = View.VISIBLE
                        }
                    }

                    is LoadingIndicator.Static -> {
                        // 静态样式不显示加载动画
                        with(activity.binding) {
                            // The static style hides both indicators, leaving only the
                            // llConnecting panel visible.
                            pbConnecting.visibility = View.GONE
                            ivConnecting.visibility = View.GONE
                        }
                    }
                }

                activity.resetDisplay()
                // CONNECTING uses the same DISCONNECTED scroll position as the disconnected
                // branch.
                activity.updateScrollViewPosition(PB610DetailActivity.ScrollViewPosition.DISCONNECTED)
            }

            PB610DeviceDetailViewModel.ConnectionState.DISCONNECTED -> {
                // 未连接状态：显示未连接视图
                with(viewBinding) {
                    llInfoCards.visibility = View.GONE
                    llWarning.visibility = View.GONE
                    llUnConnect.visibility = View.VISIBLE
                    llConnecting.visibility = View.INVISIBLE
                    llConnected.visibility = View.INVISIBLE
                    includeCommonSettings.root.alpha = 0.3f
                    topBar.ivRight.isEnabled = false
                }
                activity.hideConnectingIndicator()
                // The device status is cleared with nulls before resetDisplay, whereas CONNECTING
                // only resets the display.
                activity.updateDeviceStatus(null, null)
                activity.resetDisplay()
                activity.updateScrollViewPosition(PB610DetailActivity.ScrollViewPosition.DISCONNECTED)
            }
        }
    }
}
