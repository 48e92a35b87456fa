package com.dratanex.care.repo.local

import androidx.room.withTransaction
import app.device.cloud.CloudDeviceDao
import app.device.product.PowerBankModel
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.db.dao.DeviceDao
import com.dratanex.db.entity.DeviceEntity
import com.dratanex.db.instance.AppDatabase
import deviceinfo.DeviceInfo2
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * The signed-in user's devices in the device database of the current environment. A device is
 * identified by its SN (deviceId) and product serial number; rows of the allowed models are
 * visible whatever their owner.
 */
@Scope(RepoSessionScope::class)
@Scoped
class DeviceLocalDataSource : CloudDeviceDao {

    // Looked up on every call, so a change of environment (database) is followed.
    private val db get() = AppDatabase.getDeviceManagerDB()
    private val dao: DeviceDao get() = db.deviceDao()

    override suspend fun getDeviceList(userId: String, allowDeviceModels: List<String>): List<DeviceInfo2> =
        dao.getDevicesByUserId(userId, allowDeviceModels)

    override fun getDeviceListFlow(userId: String, allowDeviceModels: List<String>): Flow<List<DeviceInfo2>> =
        dao.observeDevices(userId, allowDeviceModels)

    override suspend fun findDeviceBySN(sn: String, userId: String, allowDeviceModels: List<String>): DeviceInfo2? =
        dao.findByDeviceId(sn, userId, allowDeviceModels)

    override suspend fun findByBLEMac(mac: String, userId: String, allowDeviceModels: List<String>): DeviceInfo2? =
        dao.findByBleMac(mac, userId, allowDeviceModels)

    override suspend fun findDeviceByIdentity(
        sn: String,
        productSerialNo: String,
        userSn: String,
        allowDeviceModels: List<String>,
    ): DeviceInfo2? = dao.findByDeviceIdAndProductSerialNo(sn, productSerialNo, userSn, allowDeviceModels)

    /** Deletes the user's cloud rows not in [sns]; local-only power banks are kept. */
    override suspend fun deleteExcludedBySn(sns: List<String>, userSn: String?): Int =
        dao.deleteExcept(sns, userSn.orEmpty(), localOnlyModels())

    override suspend fun insertOrUpdateBySN(device: DeviceInfo2): Result<Unit> = runCatching {
        upsert(device, dao.findByDeviceId(device.deviceId, device.userId, emptyList()), useLocalExtra = false)
    }

    override suspend fun insertOrUpdateBySN(devices: List<DeviceInfo2>, useLocalExtra: Boolean): Result<Unit> =
        withTransaction {
            devices.forEach { device ->
                upsert(device, dao.findByDeviceId(device.deviceId, device.userId, emptyList()), useLocalExtra)
            }
        }

    override suspend fun insertOrUpdateByIdentity(device: DeviceInfo2): Result<Unit> = runCatching {
        val stored = dao.findByDeviceIdAndProductSerialNo(
            device.deviceId, device.productSerialNo, device.userId, emptyList(),
        )
        upsert(device, stored, useLocalExtra = false)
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
        val stored = dao.findByDeviceIdAndProductSerialNo(sn, productSerialNo, userSn, allowDeviceModels)
            ?: throw NoSuchElementException("device not found, sn=$sn, productSerialNo=$productSerialNo")
        // The row keeps its id, so the write replaces it.
        dao.upsert(updateBlock(stored).toEntity().copy(id = stored.id))
    }

    override suspend fun withTransaction(block: suspend () -> Unit): Result<Unit> = runCatching {
        db.withTransaction { block() }
    }

    override suspend fun deleteByDeviceModel(models: List<PowerBankModel>, userSn: String): Result<Unit> = runCatching {
        dao.deleteByProductSerialNos(models.map { it.getDisplayName() }, userSn)
    }

    /** Writes [device] over [stored] (same id) or as a new row; with [useLocalExtra] a stored extra wins. */
    private suspend fun upsert(device: DeviceInfo2, stored: DeviceEntity?, useLocalExtra: Boolean) {
        val entity = device.toEntity()
        dao.upsert(
            if (stored == null) entity
            else entity.copy(id = stored.id, extra = if (useLocalExtra && stored.extra != null) stored.extra else entity.extra),
        )
    }

    private fun DeviceInfo2.toEntity(): DeviceEntity = this as? DeviceEntity ?: DeviceEntity(
        deviceId = deviceId,
        deviceName = deviceName,
        productSerialNo = productSerialNo,
        deviceType = deviceType,
        bleMac = bleMac,
        image = image,
        userId = userId,
        extra = extra,
    )

    /** The models that only live on the phone (USB/BLE power banks), never in the cloud list. */
    private fun localOnlyModels(): List<String> =
        PowerBankModel.PowerBankType.allTypes.map { it.getDisplayName() }
}
