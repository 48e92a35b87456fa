/*
 * Works as a function of a SQLiteConnection: it prepares the SQL, binds the texts, resolves the
 * nine columns by name once, then steps through the rows, building one DeviceEntity per row.
 */
package com.dratanex.db.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dratanex.db.entity.DeviceEntity

/**
 * Reads every row of a `SELECT * FROM devices` query whose first placeholder takes [firstArg] and
 * the following ones [args], in order.
 */
class UserDeviceListQuery(
    private val sql: String,
    private val firstArg: String,
    private val args: List<String>,
) : (SQLiteConnection) -> List<DeviceEntity> {
    override fun invoke(connection: SQLiteConnection): List<DeviceEntity> = connection.prepare(sql).use { stmt ->
        stmt.bindText(1, firstArg)
        // Placeholders are 1-based and slot 1 holds firstArg, so firstArg "u1" with args ["A","B"]
        // binds 1="u1", 2="A", 3="B".
        args.forEachIndexed { i, arg -> stmt.bindText(i + 2, arg) }
        // This throws if a column is missing; c keeps this order, so c[4] is deviceType.
        val c = listOf("id", "deviceId", "deviceName", "productSerialNo", "deviceType", "bleMac", "image", "userId", "extra")
            .map { getColumnIndexOrThrow(stmt, it) }
        val result = mutableListOf<DeviceEntity>()
        while (stmt.step()) {
            // deviceType, bleMac and extra become null for SQL NULL; the other columns are read
            // directly.
            result.add(
                DeviceEntity(
                    stmt.getLong(c[0]), stmt.getText(c[1]), stmt.getText(c[2]), stmt.getText(c[3]),
                    if (stmt.isNull(c[4])) null else stmt.getText(c[4]),
                    if (stmt.isNull(c[5])) null else stmt.getText(c[5]),
                    stmt.getText(c[6]), stmt.getText(c[7]),
                    if (stmt.isNull(c[8])) null else stmt.getText(c[8]),
                )
            )
        }
        // Empty when no row matches; use closes the statement.
        result
    }
}
