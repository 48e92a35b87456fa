/*
 * Registers a USB-detected power bank as a local device and, on success, opens its page. A blank
 * serial number or an unrecognised model code stops early with an error log. The product image
 * comes from the product repository and the binding goes through the device repository. A failed
 * save is only logged.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import app.device.product.PowerBankModel
import org.koin.core.context.GlobalContext

internal suspend fun ScanDeviceActivity.addUsbDeviceAndNavigate(
    serialNumber: String,
    productInternalCode: String,
    productName: String,
) {
    if (serialNumber.isBlank()) {
        AppLogger.e("ScanDeviceActivity", "addUsbDeviceAndNavigate: invalid sn=$serialNumber, skip")
        return
    }
    // An unknown model counts as no match
    val deviceModel = PowerBankModel.PowerBankModelLookup.findByName(productInternalCode.uppercase())
        .takeUnless { it == PowerBankModel.UnknownDeviceModel }
    if (deviceModel == null) {
        AppLogger.e(
            "ScanDeviceActivity",
            "addUsbDeviceAndNavigate: no matching DeviceModel for code=$productInternalCode, skip"
        )
        return
    }
    val product = GlobalContext.get().get<ProductRepository>()
    // Tries the code as given, then upper-cased; if neither finds a product, or the product has no
    // image, the image is an empty string.
    val image = (product.findProductBySerialNo(productInternalCode)
        ?: product.findProductBySerialNo(productInternalCode.uppercase()))
        ?.image
        .orEmpty()

    // A blank product name falls back to "DRATANEX" plus the model's class name.
    val deviceName = if (productName.isBlank()) {
        "DRATANEX ${deviceModel.javaClass.simpleName}"
    } else {
        productName
    }

    GlobalContext.get().get<DeviceRepository>()
        .bindLocalDevice(
            sn = serialNumber,
            deviceName = deviceName,
            productSerialNo = deviceModel.getDisplayName(),
            deviceType = deviceModel.getCode(),
            image = image,
        )
        .onSuccess {
            // The page is opened on the main dispatcher because it starts a screen and finishes
            // the activity.
            withContext(Dispatchers.Main) {
                navigateToRnPage(serialNumber, deviceModel)
            }
        }.onFailure {
            AppLogger.e("ScanDeviceActivity", "addUsbDeviceAndNavigate: save failed: ${it.message}", null)
        }
}
