package com.dratanex.care.repo.impl

import androidx.sqlite.SQLiteConnection
import com.dratanex.db.dao.UserDeviceListQuery
import com.dratanex.db.entity.DeviceEntity

/** DeviceDao.findById on its connection: the row whose primary key is [id], or null. */
class FindByIdCall(private val id: String) : (SQLiteConnection) -> DeviceEntity? {
    override fun invoke(connection: SQLiteConnection): DeviceEntity? =
        UserDeviceListQuery("SELECT * FROM devices WHERE id = ?", id, emptyList()).invoke(connection).firstOrNull()
}
