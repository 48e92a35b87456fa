package com.dratanex.db.dao

import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import com.therouter.router.Navigator

@Suppress("UNCHECKED_CAST")
class ExceptionIdsTask(
    private val ids: List<*>,
    private val `$notify`: Int,
    private val deviceMac: String,
) : (Any) -> Any {
    /**
     * The type of p1 depends on the $notify value: 0 expects a SQLiteConnection, and deviceMac is
     * used as the SQL. Any other value expects TheRouter's Navigator.
     */
    override fun invoke(p1: Any): Any {
        // 0：以 ids 为参数执行语句并返回变更行数；其他：设置跳转参数
        when (`$notify`) {
            0 -> {
                val _connection = p1 as SQLiteConnection
                val _stmt = _connection.prepare(deviceMac)
                try {
                    var _argIndex = 1
                    for (_item in ids) {
                        // Every id must be a Number; it is bound as a long, starting at
                        // placeholder 1.
                        _stmt.bindLong(_argIndex, (_item as Number).toLong())
                        _argIndex++
                    }
                    _stmt.step()
                    // Reports the total rows changed on this connection after the single step.
                    return getTotalChangedRows(_connection)
                } finally {
                    _stmt.close()
                }
            }
            else -> {
                val _builder = p1 as Navigator
                _builder.withString("extra_device_mac", deviceMac)
                // Copied into an ArrayList because putIntegerArrayList takes one; the ids must be
                // Ints.
                val _ids = ArrayList<Int>(ids as Collection<Int>)
                _builder.extras.putIntegerArrayList("extra_current_exception_ids", _ids)
                return Unit
            }
        }
    }
}
