package com.dratanex.care.repo.device.setup.power

import android.content.Context
import android.hardware.usb.UsbManager
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.NewUsbDeviceInfo
import com.dratanex.care.domain.repo.SetupPhaseType
import com.dratanex.care.domain.repo.UsbRepository
import com.dratanex.care.repo.device.setup.BaseDevicSetupImpl
import com.dratanex.device.usb.USBDeviceEvent
import com.dratanex.device.usb.USBDeviceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.AppLogger
import org.koin.core.component.get

/**
 * The setup of a power bank reached over USB: the only phase is finding it on the USB port. The
 * USB manager authenticates the device when it is plugged in; the setup page then adds it.
 */
class PowerBankUsbSetupRepository(initialDevice: BleScanDevice) : BaseDevicSetupImpl(initialDevice) {

    override val tag: String = "PowerBankUsbSetup"

    override fun buildPhases(): List<SetupPhaseType> = listOf(SetupPhaseType.USB_FIND)

    override fun getUsbRepo(): UsbRepository = UsbFindStep()

    /** Reports the first USB device plugged in while the step is watching. */
    inner class UsbFindStep : UsbRepository {
        private val usb = USBDeviceManager.getInstance()
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        private var watch: Job? = null
        private val inserted = MutableStateFlow<NewUsbDeviceInfo?>(null)
        override val usbDeviceFlow: StateFlow<NewUsbDeviceInfo?> = inserted.asStateFlow()

        /** Starts the USB manager's discovery (attach, permission, authentication) and watches for a plug-in. */
        override fun requestUsbPermission() {
            if (usb.context == null) {
                val context = get<Context>()
                usb.context = context
                usb.usbManager = context.getSystemService(UsbManager::class.java)
            }
            usb.autoDiscoveryEnabled = true
            usb.reset()
            if (watch != null) return
            watch = scope.launch {
                usb.deviceEvents.collect { event ->
                    if (event is USBDeviceEvent.Attached && event.device != null) {
                        val device = event.device
                        AppLogger.d(tag, "USB device inserted: ${device.productName} at ${device.deviceName}")
                        inserted.value = NewUsbDeviceInfo(device.productName.orEmpty(), device.deviceName)
                    }
                }
            }
        }

        override fun disconnectUsb() {
            usb.close()
        }

        override fun dispose() {
            watch?.cancel()
            watch = null
        }
    }
}
