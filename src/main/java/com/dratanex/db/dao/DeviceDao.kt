package com.dratanex.db.dao

import com.dratanex.db.entity.DeviceEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO of the `devices` table; [DeviceDaoImpl] is its generated implementation. The list
 * arguments name the product serial numbers the user may see besides the rows stored under their
 * own userId.
 */
interface DeviceDao {
    /** Inserts the row, or updates the row with the same id; gives the row id. */
    suspend fun upsert(entity: DeviceEntity): Any?

    suspend fun findByDeviceId(deviceId: String, currentUserId: String, productSerialNoList: List<String>): DeviceEntity?

    suspend fun findByDeviceIdAndProductSerialNo(deviceId: String, serialNo: String, currentUserId: String, productSerialNoList: List<String>): DeviceEntity?

    /** The second argument is matched against productSerialNo, ignoring case. */
    suspend fun findByDeviceIdAndUserId(deviceId: String, currentUserId: String): DeviceEntity?

    fun observeDevices(userId: String, productSerialNoList: List<String>): Flow<List<DeviceEntity>>

    suspend fun getDevicesByUserId(currentUserId: String, productSerialNoList: List<String>): List<DeviceEntity>

    suspend fun getDevicesByDeviceId(deviceId: String, currentUserId: String, productSerialNoList: List<String>): List<DeviceEntity>

    suspend fun findByBleMac(bleMac: String, currentUserId: String, productSerialNoList: List<String>): DeviceEntity?

    suspend fun findById(id: String): DeviceEntity?

    /** INSERT OR REPLACE; gives the new row id, or -1 when nothing was written. */
    suspend fun insert(entity: DeviceEntity): Any?

    suspend fun createEntity(entity: DeviceEntity): Any? = insert(entity)

    /** The second argument is matched against productSerialNo, ignoring case. */
    suspend fun deleteByDeviceId(deviceId: String, currentUserId: String): Int

    suspend fun deleteByProductSerialNos(productSerialNoList: List<String>, currentUserId: String): Int

    suspend fun deleteByIds(ids: List<Long>): Int

    suspend fun deleteByUserId(currentUserId: String): Int

    suspend fun deleteExcept(deviceIds: List<String>, currentUserId: String, productSerialNoList: List<String>): Int

    suspend fun deleteAll()
}
