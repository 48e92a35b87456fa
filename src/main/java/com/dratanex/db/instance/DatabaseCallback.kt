/*
 * Room lifecycle callback attached to the device database. Both hooks are empty, so create and
 * open add no steps.
 */
package com.dratanex.db.instance

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

internal object DatabaseCallback : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
    }
}
