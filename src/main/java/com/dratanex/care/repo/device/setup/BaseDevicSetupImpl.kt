package com.dratanex.care.repo.device.setup

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.WifiInfo
import com.dratanex.care.domain.repo.ActivationRepository
import com.dratanex.care.domain.repo.AuthCodeRepository
import com.dratanex.care.domain.repo.BleScanRepository
import com.dratanex.care.domain.repo.DataLoaderRepository
import com.dratanex.care.domain.repo.DeviceLinkRepository
import com.dratanex.care.domain.repo.DeviceSetupRepository
import com.dratanex.care.domain.repo.NewUsbDeviceInfo
import com.dratanex.care.domain.repo.PipelineStep
import com.dratanex.care.domain.repo.SetupPhaseType
import com.dratanex.care.domain.repo.UsbRepository
import com.dratanex.care.domain.repo.WifiRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import logging.AppLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import scanner.BleDeviceScanner
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration

/**
 * The common part of the device setups: the device being set up, its phases, and each phase's
 * step. A phase the device does not have gets a step that refuses to run.
 */
abstract class BaseDevicSetupImpl(initialDevice: BleScanDevice) : DeviceSetupRepository, KoinComponent {

    /** The device; the connect step replaces it when the device leaves pairing mode. */
    var scanDevice: BleScanDevice = initialDevice

    /** The device's serial number, once read from it. */
    var sn: String? = null

    open val tag: String = "BaseDeviceSetup"

    open fun getActivationRepo(): ActivationRepository = object : ActivationRepository {
        override fun checkActive(): Result<Unit> = Result.success(Unit)
    }

    open fun buildPhases(): List<SetupPhaseType> = super.setupPhases

    open fun getPhases(): List<SetupPhaseType> = buildPhases()

    open fun getCloudBindRepo(): AuthCodeRepository = object : AuthCodeRepository {
        override suspend fun fetchAuthCode(): Result<String> = unsupported("cloud bind")
    }

    open fun getConnectRepo(): DeviceLinkRepository = object : DeviceLinkRepository {
        override fun isConnected(): Boolean = false
        override suspend fun waitForConnected(timeout: Duration): Result<Unit> = unsupported("connect")
    }

    open fun getWifiConfigRepo(): WifiRepository = object : WifiRepository {
        private val list = MutableStateFlow<List<WifiInfo>>(emptyList())
        private val refreshing = MutableStateFlow(false)
        override fun getWifiListFlow(): StateFlow<List<WifiInfo>> = list
        override suspend fun connectWifi(wifiInfo: WifiInfo): Result<Unit> = unsupported("Wi-Fi config")
        override suspend fun refresh(initialOnly: Boolean): Result<Unit> = loadConnectWifiList()
            .onSuccess { list.value = it }.onFailure { onLoadConnectWifiListError(it) }.map { }
        override fun isRefreshingFlow(): StateFlow<Boolean> = refreshing
    }

    open fun getUsbRepo(): UsbRepository = object : UsbRepository {
        override fun disconnectUsb() {}
        override fun requestUsbPermission() {}
        override val usbDeviceFlow: StateFlow<NewUsbDeviceInfo?> = MutableStateFlow(null)
    }

    /** The find page's scan: the app's BLE scanner, listing the devices of the product being set up. */
    open fun getScanRepo(): BleScanRepository = object : BleScanRepository {
        private val scanner: BleDeviceScanner by lazy { get<BleDeviceScanner>() }
        override fun startScan(timeoutMillis: Long): Any? = scanner.scanByFilter(timeoutMillis.milliseconds) { found ->
            val wanted = scanDevice.productInfo?.serialNo
            wanted == null || found.productInfo?.serialNo.equals(wanted, ignoreCase = true)
        }
        override fun stopScan() = scanner.stopScan()
        override fun getDevicesFlow(): StateFlow<List<BleScanDevice>?> = scanner.devicesFlow
        override fun isRefreshingFlow(): StateFlow<Boolean> = scanner.isRefreshingFlow
        override fun dispose() = scanner.dispose()
    }

    /** The device's own Wi-Fi scan, for the Wi-Fi list of the Wi-Fi page. */
    open suspend fun loadConnectWifiList(): Result<List<WifiInfo>> = Result.success(emptyList())

    open fun onLoadConnectWifiListError(e: Throwable) {
        AppLogger.e(tag, "loadConnectWifiList failed: ${e.message}", e)
    }

    /** What to do with a device the scan found: by default it goes through the phases. */
    open fun createNoOpStep(device: BleScanDevice): PipelineStep = PipelineStep.ContinuePipeline

    /** Whether the device may be bound now (for example, in pairing mode). */
    open fun createBindCheckStep(): DataLoaderRepository = object : DataLoaderRepository {
        override fun load(): Result<Unit> = getActivationRepo().checkActive()
    }

    final override val setupPhases: List<SetupPhaseType> get() = getPhases()
    override val authCodeRepository: AuthCodeRepository by lazy { getCloudBindRepo() }
    override val bleScanRepository: BleScanRepository by lazy { getScanRepo() }
    override val dataLoaderRepository: DataLoaderRepository by lazy { createBindCheckStep() }
    override val wifiRepository: WifiRepository by lazy { getWifiConfigRepo() }
    override val supplementRepository: DeviceLinkRepository by lazy { getConnectRepo() }
    override val usbRepository: UsbRepository by lazy { getUsbRepo() }

    override fun checkBleDevice(device: BleScanDevice): PipelineStep = createNoOpStep(device)

    /** Releases the connection and the USB watch the setup opened. */
    override fun dispose() {
        supplementRepository.dispose()
        usbRepository.dispose()
    }

    private fun <T> unsupported(step: String): Result<T> =
        Result.failure(UnsupportedOperationException("$tag has no $step step"))
}

