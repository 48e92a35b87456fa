/*
 * Runs a prepared SQL query on the SQLiteConnection given to invoke and turns every result row
 * into a DeviceEntity, in the order the rows are returned. The constructor keeps the SQL and its
 * text arguments; invoke binds them, resolves the nine column positions by name once, then reads
 * rows until the statement is exhausted.
 */
package com.dratanex.db.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dratanex.db.entity.DeviceEntity

@Suppress("UNCHECKED_CAST")
class DeviceListQuery(
    private val sql: String,
    private val firstArg: String,
    private val secondArg: String,
    private val args: List<String>,
) : (Any) -> List<DeviceEntity> {
    /**
     * p1 must be a SQLiteConnection, or the cast throws before anything is prepared.
     */
    override fun invoke(p1: Any): List<DeviceEntity> {
        val _connection = p1 as SQLiteConnection
        val _stmt = _connection.prepare(sql)
        try {
            var _argIndex = 1
            _stmt.bindText(_argIndex, firstArg)
            _argIndex = 2
            _stmt.bindText(_argIndex, secondArg)
            // Parameters are 1-based, so args start at 3 after the two fixed ones; args = [a, b]
            // binds firstArg, secondArg, a, b to positions 1 to 4.
            _argIndex = 3
            for (_item in args) {
                _stmt.bindText(_argIndex, _item)
                _argIndex++
            }
            // A column missing from the query's result makes this throw, so the SQL must select
            // all nine names.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
            val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
            val _columnIndexOfProductSerialNo: Int = getColumnIndexOrThrow(_stmt, "productSerialNo")
            val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
            val _columnIndexOfBleMac: Int = getColumnIndexOrThrow(_stmt, "bleMac")
            val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
            val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
            val _result: MutableList<DeviceEntity> = mutableListOf()
            // With no rows the list stays empty, never null.
            while (_stmt.step()) {
                val _item_1: DeviceEntity
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                val _tmpDeviceId: String
                // Only deviceType, bleMac and extra are checked for SQL NULL; the other text
                // columns are read directly.
                _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
                val _tmpDeviceName: String
                _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
                val _tmpProductSerialNo: String
                _tmpProductSerialNo = _stmt.getText(_columnIndexOfProductSerialNo)
                val _tmpDeviceType: String?
                if (_stmt.isNull(_columnIndexOfDeviceType)) {
                    _tmpDeviceType = null
                } else {
                    _tmpDeviceType = _stmt.getText(_columnIndexOfDeviceType)
                }
                val _tmpBleMac: String?
                if (_stmt.isNull(_columnIndexOfBleMac)) {
                    _tmpBleMac = null
                } else {
                    _tmpBleMac = _stmt.getText(_columnIndexOfBleMac)
                }
                val _tmpImage: String
                _tmpImage = _stmt.getText(_columnIndexOfImage)
                val _tmpUserId: String
                _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                val _tmpExtra: String?
                if (_stmt.isNull(_columnIndexOfExtra)) {
                    _tmpExtra = null
                } else {
                    _tmpExtra = _stmt.getText(_columnIndexOfExtra)
                }
                // Arguments are positional and must follow DeviceEntity's parameter order.
                _item_1 = DeviceEntity(_tmpId,_tmpDeviceId,_tmpDeviceName,_tmpProductSerialNo,_tmpDeviceType,_tmpBleMac,_tmpImage,_tmpUserId,_tmpExtra)
                _result.add(_item_1)
            }
            return _result
        } finally {
            // Runs even if binding or reading throws, so the statement is released on every path.
            _stmt.close()
        }
    }
}
