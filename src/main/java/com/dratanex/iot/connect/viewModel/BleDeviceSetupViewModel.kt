/*
 * Runs device setup as a chain of suspending phases taken from the setup repository that the
 * pipeline builds for the scanned device. runFrom walks the phases in order, and each run… method
 * sets uiState.screen and returns false to stop the chain. Most phases suspend on a
 * CompletableDeferred that a page call completes: onFindDeviceSelected, nextGuideStep,
 * nextSetupStep or nextWifiConfig. failedPhase keeps the index that retry resumes from, and bound
 * tells exitSetup to report success. The find page's state is derived apart in findState from
 * three permission flags and the Bluetooth adapter.
 */
package com.dratanex.iot.connect.viewModel

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.exception.SetupException
import com.dratanex.care.domain.model.LocalWifiInfo
import com.dratanex.care.domain.model.WifiInfo
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.DeviceSetupRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.domain.repo.SetupPhaseType
import com.dratanex.care.domain.repo.WifiListRepository
import app.auth.AuthManager
import app.device.product.PowerBankModel
import app.wifi.WifiHelper
import com.dratanex.care.repo.device.setup.power.BasePowerDeviceSetup
import com.dratanex.db.entity.DeviceEntity
import org.koin.core.context.GlobalContext
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.commonui.viewmodel.BaseStateViewModel
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.guide.GuideDisplayData
import com.dratanex.iot.connect.util.ValidationResult
import com.dratanex.iot.connect.viewModel.pipeline.BleDeviceSetupPipelineViewModel
import deviceinfo.DeviceInfo2
import com.dratanex.iot.connect.guide.GuideStyle
import guide.mapper.GuideDisplayMapper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import logging.AppLogger
import kotlin.time.Duration.Companion.seconds

/**
 * The device setup screens' state machine: runs the phases of the device's setup strategy in order
 * (find, USB find, activation, connect, Wi-Fi config, cloud bind) and moves `uiState.screen` to the
 * page of each; the pages feed user input back through the `on…`/`update…` calls.
 */
class BleDeviceSetupViewModel(
    private val context: Context,
    val pipeline: BleDeviceSetupPipelineViewModel,
    private val wifiListRepository: WifiListRepository,
    private val deviceRepository: DeviceRepository,
    private val productRepository: ProductRepository,
) : BaseStateViewModel<DeviceSetupUiState, DeviceSetupUiEffect>(SavedStateHandle(), DeviceSetupUiState()) {

    /**
     * Throws when the pipeline has no scan device. startBind returns early in that case, so every
     * phase method relies on it being set.
     */
    val bleScanDevice: BleScanDevice get() = pipeline.scanDevice!!
    val currentPhase get() = pipeline.currentPhase

    /**
     * When true, the Wi-Fi page hides its skip option and exitSetup does not count a stop in the
     * Wi-Fi phase as bound. It is passed to createSetup, so it must be set before startBind.
     */
    var isReconfigWifi = false
        private set
    /**
     * Read only by runActive: when true and the product has a guide, the guide is shown and
     * awaited before the pairing-mode check.
     */
    private var forceGuideFirst = false

    /**
     * The running phase loop. runFrom cancels the previous one, so only one loop drives the screen
     * at a time.
     */
    private var runJob: Job? = null
    private var scanJob: Job? = null
    /**
     * Holds the index of the phase last entered, not only a failed one, and retry passes it back
     * to runFrom. Example: phases [BLE_FIND, CONNECT, WIFI_CONFIG] stopping in WIFI_CONFIG leave
     * 2, so retry resumes at the Wi-Fi page without scanning again.
     */
    private var failedPhase = 0
    /**
     * Set once the device is stored, either because all phases finished or because the USB save
     * succeeded. exitSetup then sends BindSuccess instead of pausing.
     */
    private var bound = false

    /** What the user is waiting on: a device picked, a guide finished, the Wi-Fi confirmed, a tip acknowledged. */
    private var selection: CompletableDeferred<BleScanDevice>? = null
    private var guideDone: CompletableDeferred<Unit>? = null
    private var wifiConfirmed: CompletableDeferred<Unit>? = null
    private var tipDone: CompletableDeferred<Unit>? = null

    /**
     * These flags start true and change only through the onFind…Changed calls, so canScan assumes
     * access until the page reports otherwise.
     */
    private var blePermission = true
    private var locationPermission = true
    private var locationServiceOn = true

    fun setReconfigWifi(reconfig: Boolean) { isReconfigWifi = reconfig }
    fun setForceGuideFirst(force: Boolean) { forceGuideFirst = force }

    suspend fun getDeviceByMac(mac: String): DeviceInfo2? = deviceRepository.findDeviceByMac(mac)

    // ==================== the phases ====================

    /** Starts the setup of the device the page was opened with. */
    fun startBind() {
        // Without a scan device there is nothing to set up, and the call is silently ignored.
        val device = pipeline.scanDevice ?: return
        val setup = try {
            pipeline.createSetup(device, isReconfigWifi)
        } catch (e: SetupException.UnsupportedDeviceType) {
            AppLogger.e(TAG, "startBind: ${e.errorMsg}", e)
            showFail(ScreenState.Scanning, R.string.setup_fail_unsupported)
            return
        }
        // A new setup always starts from the first phase.
        runFrom(setup, 0)
    }

    /**
     * Runs the phases from start to the end, in order. Each run… method returns true to continue,
     * or false after it has set its own fail or result screen.
     */
    private fun runFrom(setup: DeviceSetupRepository, start: Int) {
        runJob?.cancel()
        runJob = viewModelScope.launchCoroutine {
            val phases = setup.setupPhases
            for (index in start until phases.size) {
                val phase = phases[index]
                // Updates currentPhase, which onFindHostStop and exitSetup read.
                pipeline.enterPhase(phase)
                AppLogger.d(TAG, "phase $phase")
                failedPhase = index
                // Read again for every phase rather than captured once, because runFind calls
                // createSetup again after a device is picked. A null setup ends the loop without
                // any screen change.
                val current = pipeline.setup ?: return@launchCoroutine
                val ok = when (phase) {
                    SetupPhaseType.BLE_FIND -> runFind(current)
                    SetupPhaseType.USB_FIND -> runUsbFind(current)
                    SetupPhaseType.ACTIVE -> runActive(current)
                    SetupPhaseType.CONNECT -> runConnect(current)
                    SetupPhaseType.WIFI_CONFIG -> runWifiConfig(current)
                    SetupPhaseType.CLOUD_BIND -> runCloudBind(current)
                }
                // A false result leaves the screen that the phase set and skips the completion
                // steps below.
                if (!ok) return@launchCoroutine
            }
            // Power-bank setups are also stored locally by MAC. If that save fails, showFail has
            // already set BindFailed and the run ends unbound.
            if (pipeline.setup is BasePowerDeviceSetup && !saveBleDevice()) return@launchCoroutine
            // Clears the phase so that exitSetup no longer sees WIFI_CONFIG.
            pipeline.enterPhase(null)
            bound = true
            // When the Wi-Fi steps ran, the screen is already a SettingUp step (runCloudBind sets
            // Binding), so success is shown in place. Otherwise the page is told to open the
            // device by its MAC.
            if (uiStateValue.screen is ScreenState.SettingUp) {
                setState { copy(screen = ScreenState.SettingUp(WifiSetupStep.Success)) }
            } else {
                setState { copy(screen = ScreenState.Connecting) }
                sendEffect { DeviceSetupUiEffect.BindSuccess(bleScanDevice.bleMac) }
            }
        }
    }

    /**
     * A device without a MAC is only a type to look for. The phase scans, waits for the page to
     * pick a result, then builds the setup again for the picked device.
     */
    private suspend fun runFind(setup: DeviceSetupRepository): Boolean {
        // A device that came with its MAC was found already.
        if (bleScanDevice.bleMac.isNotBlank()) return true
        // Published before scanning, so onFindDeviceSelected and onFindConditionChanged see an
        // active selection.
        val picked = CompletableDeferred<BleScanDevice>().also { selection = it }
        setState { copy(screen = ScreenState.Cancelled, findState = FindState()) }
        startScan(setup)
        // Suspends until onFindDeviceSelected completes it. Cancelling runJob also ends the wait.
        val device = picked.await()
        stopScan()
        pipeline.createSetup(device, isReconfigWifi)
        return true
    }

    /**
     * Waits for a USB device and its identity, stores it as a local device and sends
     * UsbBindSuccess. It returns false even when the save succeeds, so runFrom stops without the
     * completion steps that follow the loop.
     */
    private suspend fun runUsbFind(setup: DeviceSetupRepository): Boolean {
        setState { copy(screen = ScreenState.Resumed) }
        setup.usbRepository.requestUsbPermission()
        // Suspends until the repository emits a non-null device after the permission request.
        val info = setup.usbRepository.usbDeviceFlow.filterNotNull().first()
        sendEffect { DeviceSetupUiEffect.UsbDeviceDetected(info) }
        // The page registers the device with the USB manager once the user adds it.
        val identity = USBDeviceManager.getInstance().deviceIdentityFlow.filterNotNull().first()
        // The product internal code picks both the power-bank model, whose display name and code
        // are stored with the device, and the catalog product, which supplies the name and image.
        val model = PowerBankModel.PowerBankModelLookup.findByName(identity.productInternalCode)
        val product = productRepository.findProductBySerialNo(identity.productInternalCode)
        // Uses the catalog name when it is not blank, otherwise the USB product name. A missing
        // product leaves the image empty.
        val saved = deviceRepository.bindLocalDevice(
            sn = identity.serialNumber,
            deviceName = product?.name?.takeIf { it.isNotBlank() } ?: info.productName,
            productSerialNo = model.getDisplayName(),
            deviceType = model.getCode(),
            image = product?.image.orEmpty(),
        )
        if (saved.isFailure) {
            AppLogger.e(TAG, "USB device save failed: ${saved.exceptionOrNull()?.message}", saved.exceptionOrNull())
            showFail(ScreenState.BindFailed(), R.string.setup_fail_bind)
            return false
        }
        bound = true
        sendEffect { DeviceSetupUiEffect.UsbBindSuccess(info) }
        return false
    }

    private suspend fun runActive(setup: DeviceSetupRepository): Boolean {
        val guide = guideFor(bleScanDevice)
        // When forceGuideFirst is set but the product has no guide, the phase goes straight to the
        // pairing check.
        if (forceGuideFirst && guide != null) {
            val done = CompletableDeferred<Unit>().also { guideDone = it }
            setState {
                copy(screen = ScreenState.DeviceActiveGuide(bleScanDevice, guide.guideStyle), guideDisplayData = guide)
            }
            // nextGuideStep completes this once the last step is passed.
            done.await()
        }
        // The device must be in pairing mode; until it is, the tip page asks for it.
        while (setup.dataLoaderRepository.load().isFailure) {
            // A new deferred is made for each attempt. nextSetupStep completes it and the load is
            // tried again, so the loop only ends when load succeeds or the job is cancelled.
            val ack = CompletableDeferred<Unit>().also { tipDone = it }
            // The tip image falls back to the local icon when the product info has no image.
            setState {
                copy(
                    screen = ScreenState.Configuring,
                    tipDisplayData = TipDisplayData(
                        deviceImage = bleScanDevice.productInfo?.image ?: bleScanDevice.localIcon,
                        titleRes = R.string.setup_tip_pairing_title,
                        descRes = R.string.setup_tip_pairing_desc,
                        btnPrimaryTextRes = R.string.str100000000000116,
                        btnStyle = TipBtnStyle.FILLED,
                    ),
                )
            }
            ack.await()
        }
        return true
    }

    /**
     * Waits up to CONNECT_TIMEOUT (30 s) for the connection, and the type of the exception picks
     * the fail page.
     */
    private suspend fun runConnect(setup: DeviceSetupRepository): Boolean {
        setState { copy(screen = ScreenState.Disconnected) }
        val result = setup.supplementRepository.waitForConnected(CONNECT_TIMEOUT)
        // A successful result carries no exception and lets the run continue.
        val e = result.exceptionOrNull() ?: return true
        AppLogger.e(TAG, "connect failed: ${e.message}", e)
        // UserIDWriteFail leads to PairingInvalid with the MAC, which removeDeviceByMac and
        // cleanUp then serve. Region, SN and bound-by-other errors get a cannot-bind tip, with the
        // error message only when it is not empty. Any other error shows the connect fail page,
        // whose retry button leads to retry.
        when (e) {
            is SetupException.UserIDWriteFail -> setState {
                copy(screen = ScreenState.PairingInvalid(bleScanDevice.bleMac), failDisplayData = failData(R.string.setup_fail_pairing_invalid))
            }
            is SetupException.DeviceRegionError, is SetupException.DeviceSNIllegal, is SetupException.DeviceBoundByOther ->
                setState {
                    copy(
                        screen = ScreenState.DeviceCannotBind(),
                        tipDisplayData = TipDisplayData(
                            deviceImage = bleScanDevice.productInfo?.image,
                            titleRes = R.string.setup_fail_cannot_bind,
                            descText = e.errorMsg.ifEmpty { null },
                            btnPrimaryTextRes = R.string.str100000000000116,
                        ),
                    )
                }
            else -> showFail(ScreenState.Connected, R.string.setup_fail_connect)
        }
        return false
    }

    /** A power bank set up over BLE is bound on the phone only: it is stored with its MAC (the key its pages use). */
    private suspend fun saveBleDevice(): Boolean {
        // The record's id and bleMac are both the MAC; see toLocalBleDevice.
        val saved = deviceRepository.bindLocalBleDevice(bleScanDevice.toLocalBleDevice())
        if (saved.isFailure) {
            AppLogger.e(TAG, "BLE device save failed: ${saved.exceptionOrNull()?.message}", saved.exceptionOrNull())
            showFail(ScreenState.BindFailed(), R.string.setup_fail_bind)
        }
        // Returns true only when the save succeeded, and runFrom stops on false.
        return saved.isSuccess
    }

    /**
     * Shows the Wi-Fi page with the remembered networks, waits for nextWifiConfig, then sends the
     * SSID and password to the device.
     */
    private suspend fun runWifiConfig(setup: DeviceSetupRepository): Boolean {
        val confirmed = CompletableDeferred<Unit>().also { wifiConfirmed = it }
        // Copied into the page state so that updateSSID can fill in a remembered password when its
        // SSID is chosen.
        val remembered = wifiListRepository.wifiListFlow.value.map { WifiInfo(ssid = it.ssid, password = it.password) }
        // The skip option is shown only for a first setup, not for a Wi-Fi reconfiguration.
        setState {
            copy(
                screen = ScreenState.Unsupported,
                wifiConfigState = wifiConfigState.copy(
                    rememberWifiList = remembered,
                    isSkipWifiVisible = !isReconfigWifi,
                ),
            )
        }
        refreshWifiList()
        // Completed only by nextWifiConfig, which requires a non-blank SSID and a valid password.
        confirmed.await()
        // Read after the wait, so the values entered while the phase was suspended are the ones
        // sent.
        val state = uiStateValue.wifiConfigState
        setState { copy(screen = ScreenState.SettingUp(WifiSetupStep.SendingWifi)) }
        val result = setup.wifiRepository.connectWifi(WifiInfo(ssid = state.ssid, password = state.password))
        if (result.isFailure) {
            AppLogger.e(TAG, "wifi config failed: ${result.exceptionOrNull()?.message}", result.exceptionOrNull())
            showFail(ScreenState.WifiConfigFailed(), R.string.setup_fail_wifi)
            return false
        }
        // The network is remembered only after the device accepted it and the user chose to keep
        // it.
        if (state.isRememberPassword) {
            wifiListRepository.rememberWifi(LocalWifiInfo(state.ssid, state.password))
        }
        return true
    }

    /**
     * Here binding means fetching an auth code. Success lets runFrom go on to the completion
     * steps.
     */
    private suspend fun runCloudBind(setup: DeviceSetupRepository): Boolean {
        setState { copy(screen = ScreenState.SettingUp(WifiSetupStep.Binding)) }
        val result = setup.authCodeRepository.fetchAuthCode()
        if (result.isFailure) {
            AppLogger.e(TAG, "cloud bind failed: ${result.exceptionOrNull()?.message}", result.exceptionOrNull())
            showFail(ScreenState.BindFailed(), R.string.setup_fail_bind)
            return false
        }
        return true
    }

    private fun showFail(screen: ScreenState, contentRes: Int) {
        setState { copy(screen = screen, failDisplayData = failData(contentRes)) }
    }

    /**
     * Every fail page shows one content message with the common image, title and retry label.
     */
    private fun failData(contentRes: Int) = FailDisplayData(
        imgRes = R.drawable.setup_fail,
        titleRes = R.string.setup_fail_title,
        contentResList = listOf(contentRes),
        btnTextRes = R.string.setup_retry,
    )

    /**
     * Without a product serial there is no guide. Otherwise the mapper builds it from the
     * product's supplement data and resolves strings through the context.
     */
    private fun guideFor(device: BleScanDevice): GuideDisplayData? {
        val code = device.productInfo?.serialNo ?: return null
        return GuideDisplayMapper.buildGuideDisplayData(productRepository.findProductSupplementByProductCode(code), code, context::getString)
    }

    // ==================== find page ====================

    private fun startScan(setup: DeviceSetupRepository) {
        // Any earlier collector is cancelled first, so two scans never update findState together.
        scanJob?.cancel()
        // Without permissions, location service or Bluetooth, no scan starts, and updateFindState
        // picks the matching blocking screen.
        if (!canScan()) {
            updateFindState(scanning = false)
            return
        }
        val scan = setup.bleScanRepository
        // SCAN_TIMEOUT_MS (15 s) is passed as the scan's timeout.
        scan.startScan(SCAN_TIMEOUT_MS)
        updateFindState(scanning = true)
        scanJob = viewModelScope.launch {
            // A null device list is shown as empty.
            launch { scan.getDevicesFlow().collect { list -> updateFindState(devices = list.orEmpty()) } }
            // The scan is over when the flow falls back to false after the scan started.
            scan.isRefreshingFlow().dropWhile { !it }.collect { refreshing -> if (!refreshing) updateFindState(scanning = false, complete = true) }
        }
    }

    private fun stopScan() {
        scanJob?.cancel()
        scanJob = null
        // Also stops the repository scan of whatever setup the pipeline holds at this point.
        pipeline.setup?.bleScanRepository?.stopScan()
    }

    /**
     * Returns false when the service or its adapter is missing.
     */
    private fun bluetoothOn(): Boolean =
        context.getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled == true

    private fun canScan() = blePermission && locationPermission && locationServiceOn && bluetoothOn()

    /**
     * Each argument defaults to the current find state, so callers change only what they pass.
     * Blocking conditions win in the order listed. After those: scanning with no devices gives
     * Idle, scanning with devices gives ScanningWithDevices, and a stopped scan gives ScanEmpty or
     * ScanFound. Example: a denied location permission shows NoLocationPermission even while
     * devices are listed.
     */
    private fun updateFindState(
        scanning: Boolean = uiStateValue.findState.isScanning,
        devices: List<BleScanDevice> = uiStateValue.findState.deviceList,
        complete: Boolean = uiStateValue.findState.scanComplete,
    ) {
        val screen = when {
            !blePermission -> FindScreenState.NoPermission
            !locationPermission -> FindScreenState.NoLocationPermission
            !locationServiceOn -> FindScreenState.LocationServiceOff
            !bluetoothOn() -> FindScreenState.BleOff
            scanning && devices.isEmpty() -> FindScreenState.Idle
            scanning -> FindScreenState.ScanningWithDevices
            devices.isEmpty() -> FindScreenState.ScanEmpty
            else -> FindScreenState.ScanFound
        }
        setState { copy(findState = FindState(screen, scanning, devices, complete)) }
    }

    /**
     * Acts only while runFind waits for a pick. A scan starts again only when it is now possible,
     * none is running and the list is empty. Otherwise the find screen is only worked out again.
     */
    private fun onFindConditionChanged() {
        if (selection?.isActive != true) return
        val setup = pipeline.setup ?: return
        if (canScan() && !uiStateValue.findState.isScanning && uiStateValue.findState.deviceList.isEmpty()) {
            startScan(setup)
        } else {
            updateFindState()
        }
    }

    fun onFindBlePermissionChanged(granted: Boolean) { blePermission = granted; onFindConditionChanged() }
    fun onFindLocationPermissionChanged(granted: Boolean) { locationPermission = granted; onFindConditionChanged() }
    fun onFindLocationServiceEnabledChanged(enabled: Boolean) { locationServiceOn = enabled; onFindConditionChanged() }

    fun retryFind() {
        val setup = pipeline.setup ?: return
        // Clears the devices already found before the new scan.
        setState { copy(findState = FindState(), screen = ScreenState.Retry) }
        startScan(setup)
    }

    fun stopFind(isChangingConfigurations: Boolean) {
        // A configuration change keeps the scan running while the page is recreated.
        if (!isChangingConfigurations) stopScan()
    }

    fun onFindHostStop(isChangingConfigurations: Boolean) {
        // Stops the scan only while the find phase is current.
        if (!isChangingConfigurations && pipeline.currentPhase.value == SetupPhaseType.BLE_FIND) stopScan()
    }

    fun onFindDeviceSelected(device: BleScanDevice) {
        // Ignored when no find is waiting.
        selection?.complete(device)
    }

    /** Starts the search again from [device] (a device type to be found). */
    fun resetFind(device: BleScanDevice.DeviceTbd) {
        // startBind then begins the whole setup again, from the first phase with a new setup.
        pipeline.scanDevice = device
        startBind()
    }

    // ==================== guide and tip pages ====================

    @JvmOverloads
    fun nextGuideStep(step: Int = uiStateValue.guideDisplayData?.steps?.size ?: 0) {
        // The default step is the step count, which finishes the guide at once. For a step-by-step
        // guide, a step below the count shows step + 1; any other case completes guideDone.
        // Example: with 3 steps, 1 shows step 2 and 3 finishes the guide.
        val guide = uiStateValue.guideDisplayData ?: return
        if (guide.guideStyle == GuideStyle.STEP_BY_STEP && step < guide.steps.size) {
            setState { copy(guideDisplayData = guide.copy(step = step + 1)) }
        } else {
            guideDone?.complete(Unit)
        }
    }

    fun nextSetupStep() {
        // complete gives true only for a pending tip wait. With no tip waiting, or one already
        // acknowledged, the button acts as retry.
        if (tipDone?.complete(Unit) != true) retry()
    }

    // ==================== Wi-Fi page ====================

    fun updateSSID(ssid: String) {
        // The same SSID is a no-op, so a repeated value does not overwrite the password. A
        // remembered SSID fills in its password and turns remember on. An unknown SSID keeps the
        // typed password and the earlier remember setting.
        if (ssid == uiStateValue.wifiConfigState.ssid) return
        val remembered = uiStateValue.wifiConfigState.rememberWifiList.firstOrNull { it.ssid == ssid }
        setState {
            copy(wifiConfigState = wifiConfigState.copy(
                ssid = ssid,
                password = remembered?.getPasswordStr() ?: wifiConfigState.password,
                isRememberPassword = remembered != null || wifiConfigState.isRememberPassword,
            ))
        }
    }

    fun updatePassword(password: String) {
        if (password == uiStateValue.wifiConfigState.password) return
        val valid = WifiHelper.validatePassword(password)
        setState { copy(wifiConfigState = wifiConfigState.copy(password = password, isPasswordValid = valid)) }
    }

    fun togglePasswordVisibility() {
        setState { copy(wifiConfigState = wifiConfigState.copy(showPassword = !wifiConfigState.showPassword)) }
    }

    fun updateRememberPassword(remember: Boolean) {
        setState { copy(wifiConfigState = wifiConfigState.copy(isRememberPassword = remember)) }
    }

    fun toggleRememberPassword() = updateRememberPassword(!uiStateValue.wifiConfigState.isRememberPassword)

    /**
     * A picked network is marked valid without the password check that updatePassword runs.
     */
    fun selectWifi(wifi: WifiInfo) {
        setState {
            copy(wifiConfigState = wifiConfigState.copy(
                ssid = wifi.ssid,
                password = wifi.getPasswordStr(),
                isPasswordValid = ValidationResult(true),
            ))
        }
    }

    fun refreshWifiList() {
        // Needs a setup to query. The loading flag is set before the coroutine, so
        // onWifiConfigUiShown will not start a second refresh.
        val wifi = pipeline.setup?.wifiRepository ?: return
        setState { copy(wifiConfigState = wifiConfigState.copy(isLoadingList = true)) }
        viewModelScope.launchCoroutine {
            val result = wifi.refresh(false)
            // On failure the earlier list is kept, or an empty list if none was ever loaded;
            // either way the null that onWifiConfigUiShown tests is replaced.
            setState {
                copy(wifiConfigState = wifiConfigState.copy(
                    isLoadingList = false,
                    wifiList = if (result.isSuccess) wifi.getWifiListFlow().value else wifiConfigState.wifiList ?: emptyList(),
                ))
            }
        }
    }

    fun onWifiConfigUiShown() {
        // A null list means it was never loaded, so the list is refreshed once, on first showing.
        if (uiStateValue.wifiConfigState.wifiList == null && !uiStateValue.wifiConfigState.isLoadingList) refreshWifiList()
    }

    fun nextWifiConfig() {
        val state = uiStateValue.wifiConfigState
        // Incomplete input is ignored without any screen change.
        if (state.ssid.isBlank() || !state.isPasswordValid.isValid) return
        wifiConfirmed?.complete(Unit)
    }

    // ==================== leaving ====================

    /** Runs the failed phase again. */
    fun retry() {
        // With no setup the whole setup starts over. Otherwise the loop resumes at failedPhase
        // with the current setup.
        val setup = pipeline.setup ?: return startBind()
        runFrom(setup, failedPhase)
    }

    /** True when back was handled here (stepping back through a guide). */
    fun onBackPressed(): Boolean {
        val guide = uiStateValue.guideDisplayData
        // Back steps through a guide only on DeviceActiveGuide past step 1. On step 1, or on any
        // other screen, the caller handles back.
        if (uiStateValue.screen is ScreenState.DeviceActiveGuide && guide != null && guide.step > 1) {
            setState { copy(guideDisplayData = guide.copy(step = guide.step - 1)) }
            return true
        }
        return false
    }

    /**
     * Leaves the setup: a bound device (all phases done, or bound over Bluetooth before the Wi-Fi
     * step was skipped) opens its page, anything else closes the setup.
     */
    fun exitSetup() {
        runJob?.cancel()
        stopScan()
        // A stop during the Wi-Fi phase of a first setup counts as bound. During a reconfiguration
        // it does not.
        val boundOverBle = pipeline.currentPhase.value == SetupPhaseType.WIFI_CONFIG && !isReconfigWifi
        if (bound || boundOverBle) {
            // Recorded so that later calls send BindSuccess again instead of pausing.
            bound = true
            sendEffect { DeviceSetupUiEffect.BindSuccess(bleScanDevice.bleMac) }
        } else {
            setState { copy(screen = ScreenState.Paused) }
        }
    }

    /** The setup stops (leaving after the pairing-invalid dialog, HandlePairingInvalidExit). */
    fun cleanUp() {
        // Unlike exitSetup, this changes no screen and sends no effect.
        runJob?.cancel()
        stopScan()
    }

    /** The stale binding of [mac] is dropped (the pairing-invalid dialog's confirm). */
    suspend fun removeDeviceByMac(mac: String) {
        // When no device matches the MAC, nothing happens. The unbind result is not checked.
        deviceRepository.findDeviceByMac(mac)?.let { deviceRepository.unbindDevice(it) }
    }

    override fun onCleared() {
        runJob?.cancel()
        stopScan()
        super.onCleared()
    }

    companion object {
        private const val TAG = "BleDeviceSetupVM"
        /**
         * Passed to startScan as the scan's timeout.
         */
        private const val SCAN_TIMEOUT_MS = 15_000L
        /**
         * How long runConnect waits for the connection.
         */
        private val CONNECT_TIMEOUT = 30.seconds
    }
}

/** The phone-only record of a device bound over BLE (id and bleMac = its MAC), for the signed-in user. */
fun BleScanDevice.toLocalBleDevice(): DeviceEntity {
    // A missing or unknown serial falls back to UnknownDeviceModel, so the display name and type
    // code are always filled in. The user id comes from AuthManager through Koin's global context
    // and is empty when no one is signed in.
    val model = PowerBankModel.PowerBankModelLookup.getModel(productInfo?.serialNo) ?: PowerBankModel.UnknownDeviceModel
    // deviceId is the MAC, so pages keyed by MAC find the record.
    return DeviceEntity(
        deviceId = bleMac,
        deviceName = productInfo?.name?.takeIf { it.isNotBlank() } ?: name,
        productSerialNo = model.getDisplayName(),
        deviceType = model.getCode(),
        bleMac = bleMac,
        image = productInfo?.image.orEmpty(),
        userId = GlobalContext.get().get<AuthManager>().userId.orEmpty(),
    )
}
