package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.ViewModel
import app.device.product.PowerBankModel
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.iot.connect.manager.PowerBankBleManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * PB610BindActivity's state and steps: connect the scanned PB610 over BLE, write the app's bind id
 * (the connector's authenticated connect), and store it as the user's phone-only device.
 */
class PB610DeviceBindViewModel(
    private val powerBankBleManager: PowerBankBleManager,
    private val deviceRepository: DeviceRepository,
) : ViewModel() {
    var device: BleScanDevice.Default? = null
    var localDeviceName: String? = null
    var fromScanTarget = false
    var isGuideShown = false
    var isBindingCompleted = false

    /** The scanned product's model; a PB610 with no known serial is the BLE model (as the detail screen connects it). */
    private val model: PowerBankModel
        get() = PowerBankModel.PowerBankModelLookup.getModel(device?.productInfo?.serialNo)
            ?: PowerBankModel.PowerBankType.PowerBankType196614

    val connectionStateFlow: Flow<Boolean>
        get() = device?.let { powerBankBleManager.connectionStateFlow(it.bleMac) } ?: flowOf(false)

    suspend fun checkDeviceInBindList(mac: String): Boolean = deviceRepository.findDeviceByMac(mac) != null

    suspend fun checkConnected(mac: String): Boolean = powerBankBleManager.checkConnected(mac)

    /** Opens the BLE link; the bind is [bindDev]'s, so no fetch (and no bind) follows on its own. Throws on failure. */
    suspend fun connect() {
        val mac = device?.bleMac ?: error("no device")
        var failure: Throwable? = null
        powerBankBleManager.connect(mac, model, autoPostConnectFetch = false, onFailure = { failure = it })
        failure?.let { throw it }
    }

    /** Writes [bindUserId] to the device; false when it refuses (the session is then disposed). */
    suspend fun bindDev(bindUserId: String): Boolean {
        val mac = device?.bleMac ?: return false
        return powerBankBleManager.connectAuth(mac, model, bindUserId, false).isSuccess
    }

    suspend fun disconnectDevice(mac: String) = powerBankBleManager.disposeDevice(mac)

    suspend fun saveDeviceToBindList(device: BleScanDevice.Default): Result<Unit> =
        deviceRepository.bindLocalBleDevice(device.toLocalBleDevice())
}
