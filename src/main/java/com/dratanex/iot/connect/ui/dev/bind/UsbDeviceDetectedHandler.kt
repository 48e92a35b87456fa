/*
 * Decides whether a detected USB device gets the device-found dialog or is only registered for
 * authentication handling. Authentication lookup and the local-binding check run on the IO
 * dispatcher. The dialog is then gated by product match, binding, live connection, an open dialog
 * and app version rules. Activity state is shared: dialogShowing blocks repeat dialogs, and
 * cachedAuthenticatedEvent keeps the authenticated result.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.iot.connect.ui.dialog.showUsbDeviceFoundDialog
import com.dratanex.iot.connect.viewModel.DeviceSetupUiEffect
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import org.koin.core.context.GlobalContext
import app.device.product.PowerBankModel
import versioning.UpgradeRequirement
import versioning.VersionRules

internal suspend fun BleDeviceSetupActivity.handleUsbDeviceDetected(msg: DeviceSetupUiEffect.UsbDeviceDetected) {
    val insertedInfo = msg.info
    val authenticatedUsb = withContext(Dispatchers.IO) { resolveUsbAuthenticationForDialog(insertedInfo) }
    val expectedKey = upperProductCode
    if (expectedKey != null) {
        // A non-null authenticated code wins even when blank, and a blank code becomes null, so it
        // never matches. Example: target "AB12" with inserted "ab12" matches after uppercasing.
        val insertedKey = (authenticatedUsb?.productInternalCode ?: insertedInfo.productInternalCode)
            ?.takeIf { it.isNotBlank() }
        val matchesTarget = insertedKey?.uppercase(Locale.ROOT) == expectedKey
        if (!matchesTarget) {
            AppLogger.d(
                "BleDeviceSetup",
                "UsbDeviceDetected: product mismatch, skip dialog, target=$expectedKey, inserted=${insertedInfo.productInternalCode ?: authenticatedUsb?.productInternalCode}, path=${insertedInfo.devicePath}"
            )
            // Mismatched devices are still registered, so authentication handling continues
            // without a dialog.
            registerUsbDeviceForAuthHandling(insertedInfo, authenticatedUsb)
            return
        }
    }
    val alreadyExistsInDb = withContext(Dispatchers.IO) {
        isInsertedUsbDeviceAlreadyBound(insertedInfo, authenticatedUsb)
    }
    if (alreadyExistsInDb) {
        AppLogger.d(
            "BleDeviceSetup",
            "UsbDeviceDetected: device already in local DB, skip dialog path=${insertedInfo.devicePath}"
        )
        registerUsbDeviceForAuthHandling(insertedInfo, authenticatedUsb)
        return
    }
    // Safety check: verify device is still connected before showing dialog
    // This prevents showing dialog if device was disconnected during processing
    if (!usbManager.isConnected()) {
        AppLogger.d("BleDeviceSetup", "showUsbDeviceFoundDialog: device already detached, skip dialog")
        return
    }
    if (dialogShowing) return
    // Resolve product for VersionRules check AND for UI metadata (name/image).
    // Priority: authenticated device code > inserted device info > upperProductCode > fallback code
    val productCodeForUi = authenticatedUsb?.productInternalCode?.takeIf { it.isNotBlank() }
        ?: insertedInfo.productInternalCode
        ?: upperProductCode
        ?: "030008"
    // productCodeForUi is never null because it ends at a fixed code. The lookup retries in upper
    // case when the exact code finds nothing.
    val productRepository = GlobalContext.get().get<ProductRepository>()
    val productItem = productRepository.findProductBySerialNo(productCodeForUi)
        ?: productRepository.findProductBySerialNo(productCodeForUi.uppercase(Locale.ROOT))
    PowerBankModel.findByName(productCodeForUi)
    // Check per-product App version rules. If upgrade is required,
    // skip the "device found" dialog entirely.
    val requirement = VersionRules.checkProductUpgrade(productCodeForUi, productRepository)
    // Only Required skips the dialog, and any other requirement proceeds.
    if (requirement == UpgradeRequirement.Required) {
        AppLogger.d("BleDeviceSetup", "showUsbDeviceFoundDialog: skip because App upgrade is required")
        registerUsbDeviceForAuthHandling(insertedInfo, authenticatedUsb)
        return
    }
    // Set before the dialog opens, so detections arriving meanwhile stop at the dialogShowing
    // check.
    dialogShowing = true
    cachedAuthenticatedEvent = authenticatedUsb
    registerUsbDeviceForAuthHandling(insertedInfo, authenticatedUsb)

    // The name falls back from the repository product to the scanned product to a fixed label. The
    // image has no fixed fallback and may be null.
    val productName = productItem?.name?.takeIf { it.isNotBlank() }
        ?: scanDevice?.productInfo?.name?.takeIf { it.isNotBlank() }
        ?: "DRATANEX USB Device"
    // Priority: productItem.image > scanDevice.productInfo.image > null
    val productImageUrl = productItem?.image?.takeIf { it.isNotBlank() }
        ?: scanDevice?.productInfo?.image?.takeIf { !it.isNullOrBlank() }

    showUsbDeviceFoundDialog(
        productName  = productName,
        productImage = productImageUrl,
        onConfirm    = { confirmUsbBinding(insertedInfo) },
        onCancel     = { cancelUsbDialog() }
    )
}
