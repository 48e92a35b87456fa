/*
 * Bottom dialog with a title-and-close frame whose content shows the value of productName; its add
 * button only dismisses. onInitView pushes the title into titleFlow and fills the content, and
 * createContentBinding supplies the content layout to the base class.
 */
package com.dratanex.iot.connect.ui.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.databinding.DialogUsbDeviceFoundContentBinding
import logging.AppLogger

/**
 * USB 设备发现对话框
 * 继承自BaseBottomTitleCloseDialog，显示发现的USB设备信息
 */
class UsbDeviceFoundDialog : BaseBottomTitleCloseDialog<DialogUsbDeviceFoundContentBinding>() {

    /**
     * Read once in onInitView, so it must be set before the view is created.
     */
    var productName: String = ""

    override fun onInitView() {
        titleFlow.value = getString(R.string.str100000000000324)
        // 设置产品名称
        contentBinding.tvProductName.text = productName

        AppLogger.log("UsbDeviceFoundDialog", "initView: no image url or resId provided")

        contentBinding.btnAddDevice.setOnClickListener {
                dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

    }

    override fun createContentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogUsbDeviceFoundContentBinding {
        val binding = DialogUsbDeviceFoundContentBinding.inflate(inflater, container, false)
        return binding
    }
}
