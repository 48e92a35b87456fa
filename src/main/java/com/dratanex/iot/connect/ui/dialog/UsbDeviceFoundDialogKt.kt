/*
 * Helpers for a USB device-found dialog built on DeviceFoundDialog: one looks it up by fragment
 * tag, the other builds and shows it with a single device entry. Showing sets the device list and
 * start position both as dialog properties and in the arguments bundle, merges in the title and
 * positive-text arguments, and wires confirm and dismiss callbacks through a DialogActionSlot.
 * Images load through a Coil-backed ImageLoader shared by every dialog shown here.
 */
package com.dratanex.iot.connect.ui.dialog

import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import coil3.SingletonImageLoader
import coil3.dispose
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.DeviceFoundDialog
import com.dratanex.uikit.dialog.DialogActionSlot
import com.dratanex.uikit.dialog.UCustomDialog
import com.dratanex.uikit.dialog.UDeviceItem
import image.ImageLoader

/**
 * 查找已显示的设备发现弹窗
 */
fun FragmentActivity.findUsbDeviceFoundDialog(): DeviceFoundDialog? {
    // Returns null when nothing is shown under this tag or the fragment is some other type.
    return this.supportFragmentManager.findFragmentByTag("UsbDeviceFoundDialog") as? DeviceFoundDialog
}

/**
 * 显示USB设备发现弹窗
 * @param productName 产品名称
 * @param imageUrl 产品图片链接
 * @param onAddClick 添加按钮点击回调
 * @param onDismiss 弹窗关闭回调
 */
fun FragmentActivity.showUsbDeviceFoundDialog(
    productName: String,
    imageUrl: String?,
    onAddClick: (() -> Unit)?,
    onDismiss: (() -> Unit)?,
) {
    val devices = listOf(
        UDeviceItem(
            mac = "usb_device",
            name = productName,
            imageSource = imageUrl,
            imageRes = android.R.color.transparent
        )
    )
    // The list always holds one item, so lastIndex is 0 and initPosition comes out as 0.
    require(devices.isNotEmpty()) { "devices must not be empty" }
    val items = devices.toList()
    val initPosition = 0.coerceIn(0, items.lastIndex)
    val dialog = DeviceFoundDialog()
    dialog.devices = items
    dialog.currentPosition = initPosition
    UCustomDialog.putDialogArguments(
        dialog,
        title = null,
        titleRes = R.string.str100000000000324,
        showClose = true,
        positiveText = null,
        positiveTextRes = R.string.str100000000000080,
        cancelable = true,
    )
    // 设置传递参数
    val arguments = dialog.arguments
    val bundle = bundleOf(
        "arg_device_found_dialog_devices" to ArrayList(items),
        "arg_device_found_dialog_init_position" to initPosition,
        "arg_device_found_dialog_show_mac_address" to false
    )
    // Entries from putDialogArguments overwrite any key this bundle shares with them.
    bundle.putAll(arguments)
    dialog.arguments = bundle
    val actions = DialogActionSlot()
    actions.onConfirm = { onAddClick?.invoke() }
    actions.onDismiss = onDismiss
    val previousOnClose = actions.selectionState
    // Wraps any existing selectionState so it still runs before the dialog is dismissed.
    actions.selectionState = {
        previousOnClose?.invoke()
        dialog.dismiss()
    }
    dialog.imageLoader = imageLoader
    // Uses the same tag that findUsbDeviceFoundDialog looks up.
    dialog.showInternal(supportFragmentManager, "UsbDeviceFoundDialog", this, actions)
}

val imageLoader: ImageLoader = DeviceSelectListener()

/**
 * Loads through Coil's singleton loader; a non-zero resourceId is shown while loading and on
 * failure.
 */
private class DeviceSelectListener : ImageLoader {
    override fun load(imageView: ImageView, imgUrl: String?, resourceId: Int) {
        val imageLoader = SingletonImageLoader.get(imageView.context)
        val request = ImageRequest.Builder(imageView.context).apply {
            data(imgUrl)
            target(imageView)
            if (resourceId != 0) {
                placeholder(resourceId)
                error(resourceId)
            }
        }.build()
        imageLoader.enqueue(request)
    }

    override fun clear(imageView: ImageView) {
        // Cancels any pending request first so a late result cannot refill the view after it is
        // cleared.
        imageView.dispose()
        imageView.setImageDrawable(null)
    }
}
