package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.viewModelScope
import app.ui.theme.ToastTheme
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.manager.PowerBankDataManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * The PB610 settings page: the device's name and model (catalog name) from its bound record (renamed and deleted
 * through [DeviceRepository]), its language and serial number from its state store, its language
 * written over BLE (through the session-scoped [PowerBankBleManager]).
 */
class PB610SettingsViewModel(
    private val powerBankBleManager: PowerBankBleManager,
    private val deviceMac: String,
    private val deviceRepository: DeviceRepository,
    private val productRepository: ProductRepository,
) : PB610BaseViewModel() {

    /** The product line's toast look comes from PB610UseCase, which is not in the build: the page keeps its default. */
    override val toastThemeFlow: Flow<ToastTheme> = emptyFlow()

    val connectionStateFlow: Flow<Boolean> = powerBankBleManager.connectionStateFlow(deviceMac)

    private val _uiState = MutableStateFlow(PB610UiState())
    val uiState: StateFlow<PB610UiState> = _uiState

    /** Follows the device list (the record's name) and the device's state store into [uiState]. */
    fun startDataObservers() {
        viewModelScope.launch {
            combine(deviceRepository.deviceListFlow, powerBankBleManager.deviceDataBaseFlow(deviceMac)) { devices, state ->
                devices.firstOrNull { it.bleMac == deviceMac } to state
            }
                .collect { (device, state) ->
                    val language = state.systemLanguage
                    _uiState.value = PB610UiState(
                        deviceName = device?.deviceName ?: "--",
                        deviceModelText = device?.let { productRepository.findProductBySerialNo(it.productSerialNo)?.name ?: it.productSerialNo } ?: "--",
                        deviceLanguage = language,
                        deviceLanguageTextRes = when (language?.toInt()) {
                            0 -> R.string.str100000000000188
                            2 -> R.string.str100000000000118
                            else -> null
                        },
                        serialNumber = state.serialNumber ?: "--",
                    )
                }
        }
    }

    /** Renames the bound record (local first, then the cloud for cloud models); false without a record or when refused. */
    suspend fun saveDeviceName(name: String): Boolean {
        val device = deviceRepository.findDeviceByMac(deviceMac) ?: return false
        return deviceRepository.updateDeviceName(device, name)
            .onFailure { AppLogger.e(TAG, "saveDeviceName failed: ${it.message}") }.isSuccess
    }

    /** Writes the device's language (0 Chinese, 2 English) as the thing property `systemLanguage`. */
    suspend fun setDeviceLanguage(code: Byte): Boolean = runCatching {
        PowerBankDataManager(powerBankBleManager).setThingProperties(deviceMac, mapOf("systemLanguage" to code)).success
    }.getOrElse { AppLogger.e(TAG, "setDeviceLanguage failed: ${it.message}"); false }

    /**
     * The device protocol of this tree (schemas 2.3.3 / 2.5.0, the thing model) has no reset command,
     * so the device cannot confirm a reset: reported as failed.
     */
    suspend fun factoryReset(): Boolean {
        AppLogger.w(TAG, "factoryReset: no reset command in the device protocol")
        return false
    }

    /** The device's stored wallpapers (prefs.WallpaperStore / PB610UseCase) are not in the build: nothing to clear here. */
    fun clearDeviceStorageData() = Unit

    /** Unbinds the device's record and drops its BLE link; false without a record or when the unbind fails. */
    suspend fun deleteDevice(): Boolean {
        val device = deviceRepository.findDeviceByMac(deviceMac) ?: return false
        val result = deviceRepository.unbindDevice(device)
        if (result.isFailure) return false.also { AppLogger.e(TAG, "deleteDevice failed: ${result.exceptionOrNull()?.message}") }
        powerBankBleManager.disconnect(deviceMac)
        return true
    }

    private companion object {
        const val TAG = "PB610SettingsVM"
    }
}
