package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.device.product.PowerBankChannelRegistry
import app.device.product.PowerBankModel
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductItem
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseStateViewModel
import com.dratanex.iot.connect.ui.dev.bind.BleDeviceSetupActivity
import app.route.CommonRoute
import kotlin.time.Duration.Companion.seconds
import logging.AppLogger
import navigation.launch
import navigation.navigate
import routes.Route
import scanner.BleDeviceScanner

/**
 * The add-device screen (ScanDeviceActivity): the devices a BLE scan finds, the catalog's product groups and the
 * products of the selected group; a picked device or product opens its setup (BleDeviceSetupActivity).
 */
class ScanDeviceViewModel(
    private val productRepository: ProductRepository,
    private val deviceRepository: DeviceRepository,
    private val scanner: BleDeviceScanner,
) : BaseStateViewModel<ScanDeviceUiState, ScanDeviceEffect>(SavedStateHandle(), ScanDeviceUiState()) {

    private var bleSupported = true
    private var bleEnabled = true
    private var blePermission = true
    private var locationPermission = true
    private var locationServiceOn = true
    private var scanStarted = false

    init {
        viewModelScope.launchCoroutine {
            productRepository.productGroups.collect { groups ->
                // The selected group is kept while the catalog still has it; otherwise the first group is shown.
                setState { copy(productGroups = groups, selectedGroup = groups.firstOrNull { it.id == selectedGroup?.id } ?: groups.firstOrNull()) }
            }
        }
        viewModelScope.launchCoroutine {
            scanner.devicesFlow.collect { setState { copy(devices = it.orEmpty()) } }
        }
        viewModelScope.launchCoroutine {
            scanner.isRefreshingFlow.collect { refreshing ->
                if (refreshing) {
                    scanStarted = true
                } else if (scanStarted) {
                    scanStarted = false
                    setState { if (scanState == ScanUiState.Scanning) copy(scanState = ScanUiState.ScanFinished) else this }
                }
            }
        }
    }

    /** What keeps the scan from running, or null when it can run. */
    private fun blockedState(): ScanUiState? = when {
        !bleSupported -> ScanUiState.BleUnsupported
        !blePermission -> ScanUiState.NoPermission
        !locationPermission -> ScanUiState.NoLocationPermission
        !locationServiceOn -> ScanUiState.LocationServiceOff
        !bleEnabled -> ScanUiState.BluetoothOff
        else -> null
    }

    fun startScan() {
        val blocked = blockedState()
        if (blocked != null) {
            scanner.stopScan()
            setState { copy(scanState = blocked) }
            return
        }
        setState { copy(scanState = ScanUiState.Scanning) }
        scanner.scanByFilter(SCAN_TIMEOUT) { true }
    }

    fun stopScan() = scanner.stopScan()

    /** Applies a changed condition; a resumed screen scans again once nothing blocks it. */
    private fun onCondition(lifecycleState: Lifecycle.State, apply: () -> Unit) {
        val wasBlocked = blockedState()
        apply()
        val blocked = blockedState()
        if (blocked != null) {
            setState { copy(scanState = blocked) }
            scanner.stopScan()
        } else if (wasBlocked != null && lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
            startScan()
        }
    }

    fun onChangeBleSupport(supported: Boolean, state: Lifecycle.State) = onCondition(state) { bleSupported = supported }
    fun onChangeBleEnabled(enabled: Boolean, state: Lifecycle.State) = onCondition(state) { bleEnabled = enabled }
    fun onChangeBlePermission(granted: Boolean, state: Lifecycle.State) = onCondition(state) { blePermission = granted }
    fun onChangeLocationPermission(granted: Boolean, state: Lifecycle.State) = onCondition(state) { locationPermission = granted }
    fun onChangeLocationServiceEnabled(enabled: Boolean, state: Lifecycle.State) =
        onCondition(state) { locationServiceOn = enabled }

    /** Fetches the product catalog again (the groups follow through the repository's flow). */
    fun refreshProductInfo() {
        viewModelScope.launchCoroutine {
            productRepository.refresh(false).onFailure { AppLogger.w(TAG, "product catalog refresh failed: ${it.message}") }
        }
    }

    /** Shows the products of [group]. */
    fun refreshProducts(group: ProductGroup) = setState { copy(selectedGroup = group) }

    /**
     * A picked product: its setup starts without a device yet (the setup finds it); a PB610 over BLE has its own
     * pairing guide, scan and bind page (routes.Route.Guide: ScanTargetDevActivity, then PB610BindActivity).
     */
    fun updateProductItem(item: ProductItem) {
        stopScan()
        if (PowerBankModel.PowerBankModelLookup.getModel(item.serialNo) in PowerBankChannelRegistry.bleModels) {
            return Route.Guide.navigate { putParams("localDeviceName", item.name) }
        }
        BleDeviceSetupActivity.start(BleScanDevice.DeviceTbd(name = item.name, productInfo = item), 0)
    }

    /** A scanned device: its setup starts with its MAC. */
    fun bindDevice(device: BleScanDevice) {
        stopScan()
        BleDeviceSetupActivity.start(device, 0)
    }

    override fun onCleared() {
        scanner.stopScan()
        super.onCleared()
    }

    private companion object {
        const val TAG = "ScanDeviceViewModel"
        val SCAN_TIMEOUT = 10.seconds
    }
}
