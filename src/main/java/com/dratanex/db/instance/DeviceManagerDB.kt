/*
 * Room database type for the device store, exposing its one DAO.
 */
package com.dratanex.db.instance

import androidx.room.RoomDatabase
import com.dratanex.db.dao.DeviceDao

abstract class DeviceManagerDB : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao
}
