/*
 * Resolves the database and DAO again on every access, so calls after an environment switch reach
 * that environment's store. Reads pass the owner and the allowed model names through to DeviceDao.
 * Each write first looks up the stored row and reuses its id, so upsert updates that row instead
 * of adding one. Most writes wrap failures in Result; deleteExcludedBySn lets them propagate.
 */
package com.dratanex.care.repo.local

import androidx.room.withTransaction
import app.device.cloud.CloudDeviceDao
import app.device.product.PowerBankModel
import com.dratanex.db.dao.DeviceDao
import com.dratanex.db.entity.DeviceEntity
import com.dratanex.db.instance.AppDatabase
import deviceinfo.DeviceInfo2
import kotlinx.coroutines.flow.Flow

/**
 * The local device list ([CloudDeviceDao]) over the Room device table of the current environment
 * (AppDatabase.getDeviceManagerDB, which changes with country and user).
 */
class DeviceLocalDataSource : CloudDeviceDao {
    /**
     * A getter, not a cached value, so a switch of country or user takes effect on the next call.
     */
    private val database get() = AppDatabase.getDeviceManagerDB()
    private val dao: DeviceDao get() = database.deviceDao()

    /**
     * Returns only the owner's devices whose model is in allowDeviceModels, as the DAO applies
     * them.
     */
    override suspend fun getDeviceList(userSn: String, allowDeviceModels: List<String>): List<DeviceInfo2> =
        dao.getDevicesByUserId(userSn, allowDeviceModels)

    override fun getDeviceListFlow(userSn: String, allowDeviceModels: List<String>): Flow<List<DeviceInfo2>> =
        dao.observeDevices(userSn, allowDeviceModels)

    override suspend fun findDeviceBySN(sn: String, userSn: String, allowDeviceModels: List<String>): DeviceInfo2? =
        dao.findByDeviceId(sn, userSn, allowDeviceModels)

    override suspend fun findByBLEMac(mac: String, userSn: String, allowDeviceModels: List<String>): DeviceInfo2? =
        dao.findByBleMac(mac, userSn, allowDeviceModels)

    override suspend fun findDeviceByIdentity(sn: String, productSerialNo: String, userSn: String, allowDeviceModels: List<String>): DeviceInfo2? =
        dao.findByDeviceIdAndProductSerialNo(sn, productSerialNo, userSn, allowDeviceModels)

    /**
     * The remote list is the reference for cloud devices: the owner's rows whose SN it does not
     * hold are deleted. Power banks are bound on the phone only (bindLocalDevice), so their
     * product serial numbers are kept out of the delete.
     */
    override suspend fun deleteExcludedBySn(sns: List<String>, userSn: String?): Int {
        // A null owner is passed as an empty id. The keep-list is the owner's power-bank rows
        // minus smart chargers, so smart chargers are deleted like cloud devices when their SN is
        // not in sns.
        val local = getDeviceList(userSn ?: "", PowerBankModel.allModels.value.map { it.getDisplayName() })
            .filter { it.deviceModel !is PowerBankModel.SmartChargerModel }.map { it.productSerialNo }
        return dao.deleteExcept(sns, userSn ?: "", local.distinct())
    }

    override suspend fun insertOrUpdateBySN(deviceInfo: DeviceInfo2): Result<Unit> = runCatching {
        // Matches on deviceId and owner only, with an empty model list. A found row keeps its id;
        // otherwise id 0 makes upsert insert.
        val existing = dao.findByDeviceId(deviceInfo.deviceId, deviceInfo.userId, emptyList())
        dao.upsert(deviceInfo.toEntity(existing?.id ?: 0L, deviceInfo.extra))
    }

    /**
     * This is the class's own withTransaction, so any failing row rolls back the whole batch and
     * the call returns that failure.
     */
    override suspend fun insertOrUpdateBySN(deviceInfo: List<DeviceInfo2>, useLocalExtra: Boolean): Result<Unit> = withTransaction {
        deviceInfo.forEach { device ->
            val existing = dao.findByDeviceId(device.deviceId, device.userId, emptyList())
            // With useLocalExtra, an existing row keeps its stored extra; new rows always take the
            // incoming one.
            val extra = if (useLocalExtra && existing != null) existing.extra else device.extra
            dao.upsert(device.toEntity(existing?.id ?: 0L, extra))
        }
    }

    override suspend fun insertOrUpdateByIdentity(deviceInfo: DeviceInfo2): Result<Unit> = runCatching {
        // Matches on deviceId plus productSerialNo, so the same deviceId under another serial
        // number is a separate row.
        val existing = dao.findByDeviceIdAndProductSerialNo(deviceInfo.deviceId, deviceInfo.productSerialNo, deviceInfo.userId, emptyList())
        dao.upsert(deviceInfo.toEntity(existing?.id ?: 0L, deviceInfo.extra))
    }

    override suspend fun deleteByIdentity(sn: String, productSerialNo: String): Result<Unit> = runCatching {
        dao.deleteByDeviceId(sn, productSerialNo)
    }

    override suspend fun updateByIdentity(
        sn: String,
        productSerialNo: String,
        userSn: String,
        allowDeviceModels: List<String>,
        updateBlock: (DeviceInfo2) -> DeviceInfo2,
    ): Result<Unit> = runCatching {
        // A missing row throws, and the call returns that failure without running updateBlock.
        val existing = dao.findByDeviceIdAndProductSerialNo(sn, productSerialNo, userSn, allowDeviceModels)
            ?: throw NoSuchElementException("no device $sn / $productSerialNo")
        val updated = updateBlock(existing)
        // The stored row's id is kept even if updateBlock returns a different object.
        dao.upsert(updated.toEntity(existing.id, updated.extra))
    }

    override suspend fun withTransaction(transaction: suspend () -> Unit): Result<Unit> = runCatching {
        database.withTransaction { transaction() }
    }

    override suspend fun deleteByDeviceModel(cloudDevice: List<PowerBankModel>, owner: String): Result<Unit> = runCatching {
        // Model display names are matched against the rows' product serial numbers for the given
        // owner.
        dao.deleteByProductSerialNos(cloudDevice.map { it.getDisplayName() }, owner)
    }

    /** The row to store for [this] under the row id [id] (0 for a new row). */
    private fun DeviceInfo2.toEntity(id: Long, extra: String?): DeviceEntity =
        (this as? DeviceEntity)?.copy(id = id, extra = extra)
            ?: DeviceEntity(id, deviceId, deviceName, productSerialNo, deviceType, bleMac, image, userId, extra)
}
