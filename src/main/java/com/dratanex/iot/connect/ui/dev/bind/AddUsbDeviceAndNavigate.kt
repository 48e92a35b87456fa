/*
 * Binds a newly inserted USB device as a local device, then opens the RN screen on the main
 * thread, or shows a save failure. execute resolves the authentication event, the serial number
 * and the product code in turn. It checks the code against the activity's target model, maps it to
 * a PowerBankModel, and looks up the cached name and image. Only after that does it call
 * bindLocalDevice. A missing SN or a product mismatch ends the flow with just a log line and no
 * UI.
 */
package com.dratanex.iot.connect.ui.dev.bind

import app.device.product.PowerBankModel
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.NewUsbDeviceInfo
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.device.usb.USBDeviceDiscoveryEvent
import com.dratanex.device.usb.UsbDeviceIdentity
import logutil.ErrorLog
import logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.context.GlobalContext

/**
 * 把插入的 USB 设备绑定到本地，成功后在主线程跳转到 RN 页面（[navigateToRn]），失败时提示。
 *
 * 注意 productInternalCode 优先取"实际插入"的产品，而非 entry setup 传入的 `upperProductCode`。
 *
 * 流程事件（[BleDeviceSetupActivity.authenticatedEvent]）仅在 devicePath 与本次插入一致时采信；
 * 否则退回 [UsbDeviceIdentity] 身份缓存，两者都没有时最多等待 15 秒的鉴权事件。
 */
internal class AddUsbDeviceAndNavigate(
    private val activity: BleDeviceSetupActivity,
    private val info: NewUsbDeviceInfo,
) {
    suspend fun execute() {
        val tag = "BleDeviceSetup"

        // 当前已鉴权设备的身份缓存（SN / 产品码）
        val authIdentity = activity.usbManager.getAuthenticatedIdentity()

        // 流程事件仅在与本次插入的 devicePath 一致时采信；否则若也没有身份缓存，最多等待 15 秒的鉴权事件
        val authEvent0 = activity.authenticatedEvent
        // Example: a stored event for another devicePath with no identity cache falls through to
        // waiting. withTimeoutOrNull yields null after 15000 ms, and the as? cast also yields null
        // for any non-Authenticated event. When an identity cache exists, there is no wait at all.
        val authEvent = authEvent0.takeIf { it != null && it.devicePath == info.devicePath }
            ?: if (authIdentity != null) null else (withTimeoutOrNull(15000L) {
                activity.awaitAuthenticatedEvent(info)
            } as? USBDeviceDiscoveryEvent.Authenticated)

        // SN：优先 authEvent，缺失时退 authIdentity
        val queriedSn: String? = authEvent?.serialNumber ?: authIdentity?.serialNumber

        // 按协议查询用于绑定的 SN
        val sn = activity.usbManager.queryProperty(queriedSn)
        // 查不到 SN 时不绑定，安静结束流程
        if (sn == null) {
            // Returning here leaves the activity as it is, with no failure prompt shown.
            AppLogger.info("BleDeviceSetup", "addUsbDeviceAndNavigate: protocol SN missing, abort bind")
            return
        }

        // 产品码：authEvent → info → authIdentity → upperProductCode → "030008"
        var productCode = authEvent?.productInternalCode?.takeUnless { it.isBlank() }
            ?: info.productInternalCode
            ?: authIdentity?.productInternalCode
            ?: activity.upperProductCode
            ?: "030008"

        // 产品比对：插入设备的产品码必须匹配 entry 声明的目标型号，否则不绑定；未传目标时放行
        val target = activity.upperProductCode
        // Only the product code is uppercased before the exact comparison, so "030008ab" passes
        // against a target of "030008AB". A null target skips the check.
        if (target != null && !productCode.uppercase().equals(target)) {
            val inserted = productCode
            val devicePath = info.devicePath
            AppLogger.info("BleDeviceSetup", "addUsbDeviceAndNavigate: product mismatch, abort bind, target=$target, inserted=$inserted, path=$devicePath")
            return
        }

        // 识别不出的产品码退回默认型号
        val model = PowerBankModel.fromCode(productCode.uppercase())
            ?.takeUnless { it == PowerBankModel.Unrecognized }
            ?: PowerBankModel.Standard.Default
        // The product cache is searched by productCode as the serial number, first as given and
        // then uppercased.
        val repository: ProductRepository = GlobalContext.get().get<ProductRepository>()
        val product = repository.findProductBySerialNo(productCode)
            ?: repository.findProductBySerialNo(productCode.uppercase())
        // With no cached product, the image falls back to an empty value.
        val productImage = product?.image.orEmpty()
        // 设备名优先级：产品缓存名 → 鉴权事件 → 插入信息 → "DRATANEX {model}"
        val productName = product?.name?.takeUnless { it.isBlank() }
            ?: authEvent?.productName?.takeUnless { it.isBlank() }
            ?: info.productName?.takeUnless { it.isBlank() }
            ?: "DRATANEX ${model.javaClass.simpleName}"

        // The identity is read again here, so the log can show a value that differs from the
        // earlier authIdentity.
        AppLogger.info(tag, "addUsbDeviceAndNavigate: resolved sn=$sn, code=$productCode, " +
                "authEventSn=${authEvent?.serialNumber}, authenticatedIdentityNow=${activity.usbManager.getAuthenticatedIdentity()}")

        // The bind stores the model's internal code and display name, not the raw productCode. An
        // unrecognized code is therefore saved as the default model.
        val result0 = GlobalContext.get().get<DeviceRepository>().bindLocalDevice(
            sn = sn,
            name = productName,
            productInternalCode = model.getInternalCode(),
            type = model.getDisplayName(),
            img = productImage
        )
        result0.onSuccess {
            AppLogger.info(tag, "USB device saved, navigating to RN (sn=$sn, code=$productCode)")
            // UI work runs on Dispatchers.Main because execute may be running on another
            // dispatcher.
            withContext(Dispatchers.Main) { navigateToRn(activity, sn, model) }
        }
        result0.onFailure { e ->
            val errMsg = e.message
            ErrorLog.logError("USB device save failed: ", errMsg, tag, null)
            // The failure prompt also runs on the main thread. The error message is logged first
            // and may be null.
            withContext(Dispatchers.Main) { showSaveFailure(activity) }
        }
    }
}
