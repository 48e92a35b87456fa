package connector

import app.device.product.PowerBankModel
import kotlinx.coroutines.flow.Flow

/** A power bank's BLE link as device setup and screens use it: connect with its bind id, state, release. */
interface PowerBankBleConnector {
    fun connectionStateFlow(deviceMac: String): Flow<Boolean>

    suspend fun connectAuth(deviceMac: String, deviceModel: PowerBankModel, bindId: String, forceReconnect: Boolean): Result<Unit>

    fun isConnected(deviceMac: String): Boolean

    suspend fun disposeDevice(deviceMac: String)
}
