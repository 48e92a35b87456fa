package com.dratanex.iot.connect.ui.dev

import android.view.View
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel
import kotlinx.coroutines.flow.FlowCollector
import app.ui.theme.LoadingIndicator

/**
 * 连接状态收集器
 * 处理连接状态变化，更新UI
 */
class ConnectionStateCollector(
    private val activity: PB610DetailActivity
) : FlowCollector<PB610DeviceDetailViewModel.ConnectionState> {

    /**
     * Runs once per emitted state. The theme style is applied first, and the visibility changes
     * below then override it.
     */
    override suspend fun emit(value: PB610DeviceDetailViewModel.ConnectionState) {
        // 应用连接状态样式
        activity.applyConnectionStateStyle(value)

        val viewBinding = activity.binding

        // 使用when表达式处理不同状态
        when (value) {
            PB610DeviceDetailViewModel.ConnectionState.CONNECTED -> {
                // 已连接状态：停止加载动画
                with(viewBinding) {
                    connectedLayout.visibility = View.VISIBLE
                    // Status views use INVISIBLE rather than GONE, so they keep their space and
                    // swapping between them does not shift the header.
                    disconnectedStatusView.visibility = View.INVISIBLE
                    connectingStatusView.visibility = View.INVISIBLE
                    connectedStatusView.visibility = View.VISIBLE
                    controlPanel.alpha = 1f
                    // warningLayout is not touched here, so it keeps the visibility it had before
                    // connecting.
                    header.actionButton.isEnabled = true
                }
                activity.stopConnectingAnimation()
                PB610DetailActivity.Companion.logScrollPosition(PB610DetailActivity.ScrollViewPosition.CONNECTED_NO_WARN)
            }

            PB610DeviceDetailViewModel.ConnectionState.CONNECTING -> {
                // 连接中状态：显示加载动画

                with(viewBinding) {
                    connectedLayout.visibility = View.GONE
                    warningLayout.visibility = View.GONE
                    disconnectedStatusView.visibility = View.INVISIBLE
                    connectingStatusView.visibility = View.VISIBLE
                    connectedStatusView.visibility = View.INVISIBLE
                    controlPanel.alpha = 0.3f
                    header.actionButton.isEnabled = false
                }

                // 使用when表达式处理加载指示器类型
                val motion = activity.viewModel.detailThemeFlow.value.motion
                when (motion.loadingIndicator) {
                    is LoadingIndicator.LottieLoading -> {
                        with(activity.binding) {
                            loadingProgressBar.visibility = View.GONE
                            loadingAnimationView.visibility = View.VISIBLE
                            loadingAnimationView.playAnimation()
                        }
                    }

                    is LoadingIndicator.ProgressBarLoading -> {
                        with(activity.binding) {
                            // Pausing before hiding stops the Lottie animation from running while
                            // it is invisible.
                            loadingAnimationView.pauseAnimation()
                            loadingAnimationView.visibility = View.GONE
                            loadingProgressBar.visibility = View.VISIBLE
                        }
                    }

                    is LoadingIndicator.StaticLoading -> {
                        // 静态样式不显示加载动画
                        with(activity.binding) {
                            loadingProgressBar.visibility = View.GONE
                            loadingAnimationView.visibility = View.GONE
                        }
                    }
                }

                activity.resetDisplay()
                PB610DetailActivity.Companion.logScrollPosition(PB610DetailActivity.ScrollViewPosition.DISCONNECTED)
            }

            PB610DeviceDetailViewModel.ConnectionState.DISCONNECTED -> {
                // 未连接状态：显示未连接视图
                with(viewBinding) {
                    connectedLayout.visibility = View.GONE
                    warningLayout.visibility = View.GONE
                    disconnectedStatusView.visibility = View.VISIBLE
                    connectingStatusView.visibility = View.INVISIBLE
                    connectedStatusView.visibility = View.INVISIBLE
                    controlPanel.alpha = 0.3f
                    header.actionButton.isEnabled = false
                }
                activity.stopConnectingAnimation()
                // Passing nulls clears the displayed device status, so no readings from the last
                // connection remain.
                activity.updateDeviceStatus(null, null)
                activity.resetDisplay()
                PB610DetailActivity.Companion.logScrollPosition(PB610DetailActivity.ScrollViewPosition.DISCONNECTED)
            }
        }
    }
}
