package app.device.cloud

import app.device.product.PowerBankModel
import deviceinfo.DeviceInfo2
import kotlinx.coroutines.flow.Flow

/**
 * Device records scoped by owner: every lookup also takes the list of device models (product
 * serial numbers) that are visible whatever their owner.
 */
interface CloudDeviceDao {

    suspend fun getDeviceList(userId: String, allowDeviceModels: List<String>): List<DeviceInfo2>

    /**
     * Flow form of getDeviceList, so it does not suspend; collecting it is what suspends.
     */
    fun getDeviceListFlow(userId: String, allowDeviceModels: List<String>): Flow<List<DeviceInfo2>>

    suspend fun findDeviceBySN(sn: String, userId: String, allowDeviceModels: List<String>): DeviceInfo2?

    suspend fun findByBLEMac(mac: String, userId: String, allowDeviceModels: List<String>): DeviceInfo2?

    suspend fun findDeviceByIdentity(
        sn: String,
        productSerialNo: String,
        userSn: String,
        allowDeviceModels: List<String>,
    ): DeviceInfo2?

    /**
     * Completes with the count of deleted rows rather than a Result.
     */
    suspend fun deleteExcludedBySn(sns: List<String>, userSn: String?): Int

    suspend fun insertOrUpdateBySN(device: DeviceInfo2): Result<Unit>

    /**
     * One call takes a whole list; with useLocalExtra a stored row keeps its own extra.
     */
    suspend fun insertOrUpdateBySN(devices: List<DeviceInfo2>, useLocalExtra: Boolean = false): Result<Unit>

    suspend fun insertOrUpdateByIdentity(device: DeviceInfo2): Result<Unit>

    suspend fun deleteByIdentity(sn: String, productSerialNo: String): Result<Unit>

    /**
     * updateBlock receives the matched device and returns the record to store in its place.
     */
    suspend fun updateByIdentity(
        sn: String,
        productSerialNo: String,
        userSn: String,
        allowDeviceModels: List<String>,
        updateBlock: (DeviceInfo2) -> DeviceInfo2,
    ): Result<Unit>

    /**
     * The block suspends itself, so it may call other suspending methods of this DAO.
     */
    suspend fun withTransaction(block: suspend () -> Unit): Result<Unit>

    suspend fun deleteByDeviceModel(models: List<PowerBankModel>, userSn: String): Result<Unit>
}
