package com.dratanex.iot.connect.viewModel

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseStateViewModel
import com.dratanex.iot.connect.guide.GuideStyle
import guide.mapper.GuideDisplayMapper
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import scanner.BleDeviceScanner

/**
 * ScanTargetDevActivity's state: the pairing guide of the product the user picked (GuideDisplayMapper:
 * the catalog's steps or the bundled guide) and the BLE scan for devices of that product. Written from its callers
 * (ScanTargetDevActivity, TargetDevPairingGuideFragment, ScanTargetDevFragment).
 */
class ScanTargetDevViewModel(
    private val productRepository: ProductRepository,
    private val scanner: BleDeviceScanner,
    private val context: Context,
) : BaseStateViewModel<ScanTargetDevUiState, Unit>(SavedStateHandle(), ScanTargetDevUiState()) {

    /** The page the activity shows ("pairing_guide" or "scan_target_dev"); kept across recreation. */
    var currentFragmentTag: String? = null

    private var scanJob: Job? = null
    private var guideContinued = false

    /** Looks up the guide of [localDeviceName]'s product once per product; none when there is neither. */
    fun resolvePairingGuide(localDeviceName: String?) {
        if (uiStateValue.pairingGuideResolved && uiStateValue.pairingGuideDeviceKey == localDeviceName) return
        val product = localDeviceName?.let { productRepository.findProductByName(it) }
        val data = product?.let {
            GuideDisplayMapper.buildGuideDisplayData(productRepository.findProductSupplementByProductCode(it.serialNo), it.serialNo, context::getString)
        }
        setState { copy(pairingGuideResolved = true, pairingGuideDeviceKey = localDeviceName, pairingGuideDisplayData = data) }
    }

    /** A product with no guide goes straight on to the scan, once. */
    fun consumePairingGuideContinuation(localDeviceName: String?): Boolean {
        val state = uiStateValue
        if (guideContinued || !state.pairingGuideResolved || state.pairingGuideDeviceKey != localDeviceName ||
            state.pairingGuideDisplayData != null) return false
        guideContinued = true
        return true
    }

    /** The guide's button: the next step, or true (start the scan) after the last one. */
    fun onPairingGuidePrimaryAction(localDeviceName: String?): Boolean {
        val data = uiStateValue.pairingGuideDisplayData ?: return true
        if (data.guideStyle == GuideStyle.ALL_IN_ONE || data.step >= data.steps.size) return true
        setState { copy(pairingGuideDeviceKey = localDeviceName, pairingGuideDisplayData = data.copy(step = data.step + 1)) }
        return false
    }

    /** Scans for devices of [productName] (by catalog or advertised name); the list and the scanning flag follow. */
    fun startScan(productName: String?) {
        scanJob?.cancel()
        if (!uiStateValue.hasBlePermission || !uiStateValue.isEnableBle || !uiStateValue.isLocationServiceEnabled) {
            setState { copy(scanning = false) }
            return
        }
        setState { copy(scanning = true, deviceList = ArrayList()) }
        scanner.scanByFilter(SCAN_TIMEOUT) { productName == null || it.productInfo?.name == productName || it.name == productName }
        scanJob = viewModelScope.launchCoroutine {
            launchCoroutine { scanner.devicesFlow.collect { setState { copy(deviceList = ArrayList<BleScanDevice>(it.orEmpty())) } } }
            var started = false
            scanner.isRefreshingFlow.collect { refreshing ->
                if (refreshing) started = true else if (started) setState { copy(scanning = false) }
            }
        }
    }

    fun onBlePermissionChanged(granted: Boolean) = setState { copy(hasBlePermission = granted, isPermissionDenied = !granted) }
    fun onBleEnabledChanged(enabled: Boolean) = setState { copy(isEnableBle = enabled) }
    fun onLocationServiceChanged(enabled: Boolean) = setState { copy(isLocationServiceEnabled = enabled) }

    fun stopScan() {
        scanJob?.cancel()
        scanner.stopScan()
        setState { copy(scanning = false) }
    }

    /** Leaving the screen (not a configuration change) stops the scan. */
    fun onHostStop(isChangingConfigurations: Boolean) {
        if (!isChangingConfigurations) stopScan()
    }

    override fun onCleared() {
        scanner.stopScan()
        super.onCleared()
    }

    private companion object {
        val SCAN_TIMEOUT = 10.seconds
    }
}
