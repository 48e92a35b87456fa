package com.dratanex.care.repo.impl

import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

/** DeviceDao.deleteByUserId on its connection: deletes the user's rows and gives their count. */
class DeleteByUserIdCall(private val userId: String) : (SQLiteConnection) -> Int {
    override fun invoke(connection: SQLiteConnection): Int =
        connection.prepare("DELETE FROM devices WHERE userId = ?").use { stmt ->
            stmt.bindText(1, userId)
            stmt.step()
            getTotalChangedRows(connection)
        }
}
