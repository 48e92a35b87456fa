/*
 * Turns view-model UI events into screen actions for the detail activity: toasts, a connection
 * help dialog, or a pairing-invalid dialog. The when branches on the event type. ShowToast
 * resolves its resource id and success flag, ConnectionFailed picks a toast or a dialog, and
 * PairingInvalid shows its dialog on ByteArrayUtils.pairingHost rather than on the activity,
 * passing the activity's device MAC.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel
import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger
import util.ByteArrayUtils

/**
 * UI 事件收集器：收集 UI 事件 Flow 更新
 */
class UiEventCollector(
    private val activity: PB610DetailActivity
) : FlowCollector<PB610DeviceDetailViewModel.UiEvent> {
    override suspend fun emit(value: PB610DeviceDetailViewModel.UiEvent) {
        when (value) {
            is PB610DeviceDetailViewModel.UiEvent.ShowToast -> 
                PB610BaseActivity.showToast(activity, activity.getString(value.resId), value.isSuccess)
            is PB610DeviceDetailViewModel.UiEvent.ConnectionFailed -> {
                // When showToastOnly is true, a generic failure toast is shown; when false, the
                // help dialog opens instead.
                if (value.showToastOnly) {
                    PB610BaseActivity.showToast(activity, activity.getString(R.string.str100000000000024), false)
                } else {
                    activity.showConnectionHelpDialog()
                }
            }
            is PB610DeviceDetailViewModel.UiEvent.PairingInvalid -> {
                val mac = activity.deviceMac
                // 没有可见的宿主页面时不弹窗，只记录日志
                val host = ByteArrayUtils.pairingHost
                if (host == null) {
                    AppLogger.i("PairingInvalidDialog", "requestShow dropped, no visible host, mac=$mac")
                } else {
                    AppLogger.d("PairingInvalidDialog", "requestShow to ${host.javaClass.simpleName}, mac=$mac")
                    host.showPairingInvalidDialog(mac)
                }
            }
        }
    }
}
