/*
 * Handles a tap on a scanned device in ScanTargetDevFragment by passing it through checks in
 * order. A required app upgrade for the product blocks the tap first. Next, a name missing from
 * BluetoothConstants.KNOWN_DEVICES blocks it. Only then is the device routed: when the fragment's
 * own productName is the PB610 name, bindLauncher opens the dedicated bind activity. Any other
 * product is handed to the fragment's device callback.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.bluetooth.BluetoothConstants
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.iot.connect.base.BaseAdapter
import com.dratanex.iot.connect.ui.dev.PB610BindActivity
import logging.AppLogger
import org.koin.core.context.GlobalContext
import upgrade.UpgradeRequirement
import upgrade.VersionRules

/**
 * [ScanTargetDevFragment] 设备列表的 item 点击处理
 */
class ScanTargetItemClickListener(
    private val fragment: ScanTargetDevFragment,
) : BaseAdapter.OnItemClickListener<BleScanDevice> {
    override fun onItemClick(position: Int, item: BleScanDevice) {
        val device = item
        AppLogger.log(
            "ScanTargetDevFragment",
            "handleDeviceClick: ${device.name}"
        )

        // Check if the product requires a forced app upgrade before processing the rest
        val versionReq = VersionRules.checkUpgrade(
            device.productInfo?.serialNo, GlobalContext.get().get<ProductRepository>()
        )
        // Only REQUIRED blocks the tap. Any other requirement lets it continue, including whatever
        // is returned for a null serial number.
        if (versionReq == UpgradeRequirement.REQUIRED) {
            AppLogger.log("ScanTargetDevFragment", "handleDeviceClick: block device add because App upgrade is required")
            fragment.onDeviceBlocked()
            return
        }

        // The product name takes precedence over the scanned name, so a device with product info
        // is matched against KNOWN_DEVICES by product name.
        val remoteDeviceName = device.productInfo?.name ?: device.name
        val mContext = fragment.requireActivity()
        // 只处理已知的设备名
        if (!BluetoothConstants.KNOWN_DEVICES.containsKey(remoteDeviceName)) {
            fragment.onDeviceBlocked()
        } else {
            // PB610 走单独的绑定页
            if (fragment.productName == "DRATANEX PB610") {
                fragment.bindLauncher.launch(PB610BindActivity.createIntent(mContext, device, localDeviceName=null))
            } else {
                fragment.deviceCallback().onDeviceClick(device)
            }
        }
    }
}
