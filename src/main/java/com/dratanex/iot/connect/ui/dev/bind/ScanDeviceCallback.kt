/*
 * One callback class whose behaviour is chosen by kind. With kind 0 the argument must be a
 * ProductItem; with any other kind it must be a DialogSlotBase. An argument of the wrong type
 * throws ClassCastException at the cast.
 */
package com.dratanex.iot.connect.ui.dev.bind

import androidx.lifecycle.lifecycleScope
import com.dratanex.care.domain.model.ProductItem
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.permission.PermissionResult
import com.dratanex.uikit.dialog.DialogSlotBase

/**
 * 0：选中产品后先申请蓝牙权限再处理绑定；其他：为弹框设置确认动作（跳转应用市场）
 */
class ScanDeviceCallback(
    private val activity: ScanDeviceActivity,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val product = p1 as ProductItem
                val onGranted = {
                    activity.viewModel.updateProductItem(
                        product
                    )
                }
                activity.lifecycleScope.launchCoroutine {
                    // The product reaches the view model only when the permission result is
                    // Granted. Any other result drops the selection with no feedback.
                    BluetoothPermissionWithResult(activity) { if (it is PermissionResult.Granted) onGranted() }()
                }
            }

            else -> {
                val dialog = p1 as DialogSlotBase<*>
                // This replaces only the dialog's confirm handler. Action 0 of
                // ScanMarketOrStartAction opens the app-market page.
                dialog.onConfirm = { ScanMarketOrStartAction(activity, 0).invoke() }
            }
        }
    }
}
