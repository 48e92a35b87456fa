/*
 * Runs a prepared SQL query on the SQLiteConnection given to invoke and maps at most one result
 * row to a DeviceEntity, returning null when no row comes back. The SQL, two fixed text arguments
 * and a trailing list are held by the constructor; invoke binds them, resolves the nine columns by
 * name, reads a single row and closes the statement.
 */
package com.dratanex.db.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dratanex.db.entity.DeviceEntity

@Suppress("UNCHECKED_CAST")
class SingleDeviceQuery(
    private val sql: String,
    private val firstArg: String,
    private val secondArg: String,
    private val args: List<String>,
) : (Any) -> DeviceEntity? {
    /**
     * The cast requires p1 to be a SQLiteConnection.
     */
    override fun invoke(p1: Any): DeviceEntity? {
        val _connection = p1 as SQLiteConnection
        val _stmt = _connection.prepare(sql)
        try {
            var _argIndex = 1
            _stmt.bindText(_argIndex, firstArg)
            _argIndex = 2
            _stmt.bindText(_argIndex, secondArg)
            // Variable args follow the two fixed ones from position 3; args = [a, b, c] fills
            // positions 3, 4 and 5.
            _argIndex = 3
            for (_item in args) {
                _stmt.bindText(_argIndex, _item)
                _argIndex++
            }
            // Each lookup throws when the name is absent from the result set.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
            val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
            val _columnIndexOfProductSerialNo: Int = getColumnIndexOrThrow(_stmt, "productSerialNo")
            val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
            val _columnIndexOfBleMac: Int = getColumnIndexOrThrow(_stmt, "bleMac")
            val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
            val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
            val _result: DeviceEntity?
            if (_stmt.step()) {
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                val _tmpDeviceId: String
                _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
                val _tmpDeviceName: String
                _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
                val _tmpProductSerialNo: String
                _tmpProductSerialNo = _stmt.getText(_columnIndexOfProductSerialNo)
                // Nullable columns deviceType, bleMac and extra are checked with isNull before
                // getText; the others are not.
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
                // Positional arguments must stay in DeviceEntity's constructor order.
                _result = DeviceEntity(_tmpId,_tmpDeviceId,_tmpDeviceName,_tmpProductSerialNo,_tmpDeviceType,_tmpBleMac,_tmpImage,_tmpUserId,_tmpExtra)
            } else {
                _result = null
            }
            return _result
        } finally {
            // The finally block releases the statement on both return and exception.
            _stmt.close()
        }
    }
}
