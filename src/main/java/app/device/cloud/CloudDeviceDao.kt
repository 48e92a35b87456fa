package app.device.cloud

import app.device.product.PowerBankModel
import deviceinfo.DeviceInfo2
import kotlinx.coroutines.flow.Flow

/**
 * Device records scoped by owner (userSn): every lookup also takes the product serial numbers
 * (model names) the owner may see besides their own rows.
 */
interface CloudDeviceDao {

    suspend fun getDeviceList(userSn: String, allowDeviceModels: List<String>): List<DeviceInfo2>

    /**
     * Flow form of getDeviceList; collecting it is what suspends.
     */
    fun getDeviceListFlow(userSn: String, allowDeviceModels: List<String>): Flow<List<DeviceInfo2>>

    suspend fun findDeviceBySN(sn: String, userSn: String, allowDeviceModels: List<String>): DeviceInfo2?

    suspend fun findByBLEMac(mac: String, userSn: String, allowDeviceModels: List<String>): DeviceInfo2?

    suspend fun findDeviceByIdentity(sn: String, productSerialNo: String, userSn: String, allowDeviceModels: List<String>): DeviceInfo2?

    /**
     * Completes with the count of deleted rows rather than a Result.
     */
    suspend fun deleteExcludedBySn(sns: List<String>, userSn: String?): Int

    suspend fun insertOrUpdateBySN(deviceInfo: DeviceInfo2): Result<Unit>

    /**
     * One call takes a whole list; the flag keeps the stored extra of devices already present.
     */
    suspend fun insertOrUpdateBySN(deviceInfo: List<DeviceInfo2>, useLocalExtra: Boolean): Result<Unit>

    suspend fun insertOrUpdateByIdentity(deviceInfo: DeviceInfo2): Result<Unit>

    suspend fun deleteByIdentity(sn: String, productSerialNo: String): Result<Unit>

    /**
     * updateBlock receives the matched DeviceInfo2 and returns the record to store in its place.
     */
    suspend fun updateByIdentity(
        sn: String,
        productSerialNo: String,
        userSn: String,
        allowDeviceModels: List<String>,
        updateBlock: (DeviceInfo2) -> DeviceInfo2,
    ): Result<Unit>

    /**
     * The transaction block may call other suspending methods of this DAO.
     */
    suspend fun withTransaction(transaction: suspend () -> Unit): Result<Unit>

    suspend fun deleteByDeviceModel(cloudDevice: List<PowerBankModel>, owner: String): Result<Unit>
}
