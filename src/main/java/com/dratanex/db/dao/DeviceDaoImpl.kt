/*
 * Maps DeviceEntity rows to and from the `devices` SQLite table through Room's connection-based
 * API. Three statement adapters bind entity fields in column order for insert, update and delete,
 * and the upsert adapter combines the insert and update ones. Most queries that take a list of
 * serial numbers build their SQL at call time, with one IN placeholder per entry, then pass the
 * text and arguments to query objects run through performSuspending. Reads run read-only outside a
 * transaction and writes run inside one, while observeDevices returns a Flow that re-runs its
 * query whenever the devices table changes.
 */
package com.dratanex.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.execSQL
import com.dratanex.care.repo.impl.DeleteByUserIdCall
import com.dratanex.care.repo.impl.FindByIdCall
import com.dratanex.db.entity.DeviceEntity
import kotlinx.coroutines.flow.Flow

/**
 * Every call goes through the RoomDatabase passed in; apart from the reusable adapters, the class
 * keeps no state between calls.
 */
class DeviceDaoImpl(val database: RoomDatabase) : DeviceDao {
    val insertAdapter =
        object : EntityInsertAdapter<DeviceEntity>() {
            // OR REPLACE makes a key conflict delete the old row and write the new one. nullif
            // turns a bound id of 0 into NULL, so an unsaved entity does not store 0 and SQLite
            // assigns the id when the column is an INTEGER PRIMARY KEY.
            override fun createQuery(): String = "INSERT OR REPLACE INTO `devices` (`id`,`deviceId`,`deviceName`,`productSerialNo`,`deviceType`,`bleMac`,`image`,`userId`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: DeviceEntity) {
                // For example, id 0 becomes NULL and gets a fresh id, while id 7 replaces whatever
                // row already holds 7.
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.deviceId)
                statement.bindText(3, entity.deviceName)
                statement.bindText(4, entity.productSerialNo)
                // Only deviceType, bleMac and extra are nullable here, so only they need an
                // explicit bindNull; the other six fields are bound directly.
                val _tmpDeviceType = entity.deviceType
                if (_tmpDeviceType == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpDeviceType)
                }
                val _tmpBleMac = entity.bleMac
                if (_tmpBleMac == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpBleMac)
                }
                statement.bindText(7, entity.image)
                statement.bindText(8, entity.userId)
                val _tmpExtra = entity.extra
                if (_tmpExtra == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, _tmpExtra)
                }
            }
        }

    val updateAdapter =
        object : EntityDeleteOrUpdateAdapter<DeviceEntity>() {
            // All nine columns are rewritten, id included, so the statement has ten parameters,
            // and the last one is the key that selects the row.
            override fun createQuery(): String = "UPDATE `devices` SET `id` = ?,`deviceId` = ?,`deviceName` = ?,`productSerialNo` = ?,`deviceType` = ?,`bleMac` = ?,`image` = ?,`userId` = ?,`extra` = ? WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, entity: DeviceEntity) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.deviceId)
                statement.bindText(3, entity.deviceName)
                statement.bindText(4, entity.productSerialNo)
                val _tmpDeviceType = entity.deviceType
                if (_tmpDeviceType == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpDeviceType)
                }
                val _tmpBleMac = entity.bleMac
                if (_tmpBleMac == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpBleMac)
                }
                statement.bindText(7, entity.image)
                statement.bindText(8, entity.userId)
                val _tmpExtra = entity.extra
                if (_tmpExtra == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, _tmpExtra)
                }
                // the id again, selecting the row that is updated
                statement.bindLong(10, entity.id)
            }
        }

    private val deleteAdapter =
        object : EntityDeleteOrUpdateAdapter<DeviceEntity>() {
            override fun createQuery(): String = "DELETE FROM `devices` WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, entity: DeviceEntity) {
                statement.bindLong(1, entity.id)
            }
        }

    /**
     * Room's upsert tries the insert adapter first and falls back to the update adapter on a
     * unique-key conflict, so the two adapters must keep binding the same entity fields.
     */
    private val upsertAdapter = EntityUpsertAdapter(insertAdapter, updateAdapter)

    /**
     * Returns the row id that Room's upsert reports, inside a write transaction.
     */
    override suspend fun upsert(entity: DeviceEntity): Any? = performSuspending(database, false, true, { _connection -> upsertAdapter.upsertAndReturnId(_connection, entity) })

    override suspend fun findByDeviceId(deviceId: String, currentUserId: String, productSerialNoList: List<String>): DeviceEntity? {
        val builder = StringBuilder("SELECT * FROM devices WHERE deviceId = ? AND (userId = ? OR productSerialNo in (")
        // With two serial numbers the text ends in "in (?,?) )"; an empty list gives "in ()",
        // which SQLite treats as matching nothing, so only the userId test can select a row.
        appendPlaceholders(builder, productSerialNoList.size) // one placeholder per serial number
        builder.append(") )")
        val _sql: String = builder.toString()
        // The SQL expects its arguments in this order: the device id, then the user id, then one
        // value per serial number.
        return performSuspending(database, true, false, SingleDeviceQuery(_sql, deviceId, currentUserId, productSerialNoList))
    }

    override suspend fun findByDeviceIdAndProductSerialNo(deviceId: String, serialNo: String, currentUserId: String, productSerialNoList: List<String>): DeviceEntity? {
        // UPPER on both sides makes the serial comparison case-insensitive, but list entries are
        // compared with the upper-cased column, so only upper-case entries in productSerialNoList
        // can match.
        val builder = StringBuilder("SELECT * FROM devices WHERE deviceId = ? AND UPPER(productSerialNo) = UPPER(?) AND (userId = ? OR UPPER(productSerialNo) in (")
        appendPlaceholders(builder, productSerialNoList.size) // one placeholder per serial number
        builder.append(") )")
        val _sql: String = builder.toString()
        // Parameter order is deviceId, serialNo, currentUserId, then the list entries.
        return performSuspending(database, true, false, FilteredDeviceQuery(_sql, deviceId, serialNo, currentUserId, productSerialNoList))
    }

    override suspend fun findByDeviceIdAndUserId(deviceId: String, currentUserId: String): DeviceEntity? = performSuspending(database, true, false, SingleDeviceQuery("SELECT * FROM devices WHERE deviceId = ? AND UPPER(productSerialNo) = UPPER(?)", deviceId, currentUserId, emptyList()))

    override fun observeDevices(userId: String, productSerialNoList: List<String>): Flow<List<DeviceEntity>> {
        val builder = StringBuilder()
        // A row qualifies if it belongs to the user or if its serial number is in the list, so
        // devices reached through a serial number are included.
        builder.append("SELECT * FROM devices WHERE userId = ? OR productSerialNo in (")
        appendPlaceholders(builder, productSerialNoList.size) // one placeholder per serial number
        builder.append(") ORDER BY id DESC")
        val _sql: String = builder.toString()
        // Passing "devices" as the observed table makes the Flow query again after any committed
        // write to that table; the highest ids come first.
        return createFlow(database, false, arrayOf("devices"), UserDeviceListQuery(_sql, userId, productSerialNoList))
    }

    override suspend fun getDevicesByUserId(currentUserId: String, productSerialNoList: List<String>): List<DeviceEntity> {
        val builder = StringBuilder()
        builder.append("SELECT * FROM devices WHERE userId = ? OR productSerialNo in (")
        appendPlaceholders(builder, productSerialNoList.size) // one placeholder per serial number
        builder.append(") ORDER BY id DESC")
        val _sql: String = builder.toString()
        // Uses the same SQL as observeDevices but returns a single snapshot instead of a stream.
        return performSuspending(database, true, false, UserDeviceListQuery(_sql, currentUserId, productSerialNoList))
    }

    override suspend fun getDevicesByDeviceId(deviceId: String, currentUserId: String, productSerialNoList: List<String>): List<DeviceEntity> {
        val builder = StringBuilder()
        builder.append("SELECT * FROM devices WHERE deviceId = ? AND (userId = ? OR productSerialNo in (")
        appendPlaceholders(builder, productSerialNoList.size) // one placeholder per serial number
        builder.append(") )")
        val _sql: String = builder.toString()
        return performSuspending(database, true, false, DeviceListQuery(_sql, deviceId, currentUserId, productSerialNoList))
    }

    override suspend fun findByBleMac(bleMac: String, currentUserId: String, productSerialNoList: List<String>): DeviceEntity? {
        // Same user-or-serial scoping as findByDeviceId, but matched on the Bluetooth MAC column.
        val builder = StringBuilder("SELECT * FROM devices WHERE bleMac = ? AND (userId = ? OR productSerialNo in (")
        appendPlaceholders(builder, productSerialNoList.size) // one placeholder per serial number
        builder.append(") )")
        val _sql: String = builder.toString()
        return performSuspending(database, true, false, SingleDeviceQuery(_sql, bleMac, currentUserId, productSerialNoList))
    }

    override suspend fun findById(id: String): DeviceEntity? {
        return performSuspending(database, true, false, FindByIdCall(id))
    }

    /**
     * Goes through the OR REPLACE insert, so an existing id is overwritten, not rejected; returns
     * the row id Room reports.
     */
    override suspend fun insert(entity: DeviceEntity): Any? = performSuspending(database, false, true, { _connection -> insertAdapter.insertAndReturnId(_connection, entity) })

    /**
     * Defers to the DeviceDao implementation this class inherits.
     */
    override suspend fun createEntity(entity: DeviceEntity): Any? = super.createEntity(entity)

    override suspend fun deleteByDeviceId(deviceId: String, currentUserId: String): Int = performSuspending(database, false, true) { _connection ->
        _connection.prepare("DELETE FROM devices WHERE deviceId = ? AND UPPER(productSerialNo) = UPPER(?)").use { _stmt ->
            _stmt.bindText(1, deviceId)
            _stmt.bindText(2, currentUserId)
            // step executes the DELETE, and getTotalChangedRows then reads how many rows it
            // removed on this connection.
            _stmt.step()
            getTotalChangedRows(_connection)
        }
    }

    override suspend fun deleteByProductSerialNos(productSerialNoList: List<String>, currentUserId: String): Int {
        val builder = StringBuilder("DELETE FROM devices WHERE productSerialNo IN (")
        appendPlaceholders(builder, productSerialNoList.size) // one placeholder per serial number
        // The user placeholder follows the list, so its index depends on the list size.
        builder.append(") AND userId = ")
        builder.append("?")
        val _sql: String = builder.toString()
        return performSuspending(database, false, true) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                productSerialNoList.forEachIndexed { i, serial -> _stmt.bindText(i + 1, serial) }
                // With three serials, they take indexes 1 to 3 and currentUserId takes index 4.
                _stmt.bindText(productSerialNoList.size + 1, currentUserId)
                _stmt.step()
                getTotalChangedRows(_connection)
            }
        }
    }

    override suspend fun deleteByIds(ids: List<Long>): Int {
        val builder = StringBuilder("DELETE FROM devices WHERE id IN (")
        appendPlaceholders(builder, ids.size) // one placeholder per id
        builder.append(")")
        val _sql: String = builder.toString()
        // The task's result is cast to Int, so anything else it returns throws ClassCastException.
        return performSuspending(database, false, true, ExceptionIdsTask(ids, 0, _sql)) as Int
    }

    override suspend fun deleteByUserId(currentUserId: String): Int = performSuspending(database, false, true, DeleteByUserIdCall(currentUserId))

    override suspend fun deleteExcept(deviceIds: List<String>, currentUserId: String, productSerialNoList: List<String>): Int {
        // Deletes only this user's rows whose deviceId and serial number are both absent from the
        // lists. An empty list makes its NOT IN true for every row, so with both lists empty every
        // row of the user is removed.
        val builder = StringBuilder("DELETE FROM devices WHERE deviceId NOT IN (")
        appendPlaceholders(builder, deviceIds.size) // one placeholder per device id
        builder.append(") AND userId = ")
        builder.append("?")
        builder.append(" AND productSerialNo NOT IN (")
        appendPlaceholders(builder, productSerialNoList.size) // one placeholder per serial number
        builder.append(")")
        val _sql: String = builder.toString()
        return performSuspending(database, false, true) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                deviceIds.forEachIndexed { i, deviceId -> _stmt.bindText(i + 1, deviceId) }
                _stmt.bindText(deviceIds.size + 1, currentUserId)
                // For example, two device ids bind at 1 and 2, the user at 3, and three serials at
                // 4, 5 and 6, which is why serials start at deviceIds.size + 2.
                productSerialNoList.forEachIndexed { i, serial -> _stmt.bindText(deviceIds.size + 2 + i, serial) }
                _stmt.step()
                getTotalChangedRows(_connection)
            }
        }
    }

    override suspend fun deleteAll() {
        // Clears the table for every user and, unlike the other deletes, reports no row count.
        performSuspending(database, false, true) { _connection -> _connection.execSQL("DELETE FROM devices") }
    }
}
