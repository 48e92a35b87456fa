package com.dratanex.db.instance

import androidx.room.RoomDatabase

/**
 * Both hooks are empty, so registering this callback adds no behavior.
 */
internal object DatabaseCallback : RoomDatabase.b_2() {
    override fun a(db: o3.a_2) {
    }

    override fun b(db: o3.a_2) {
    }
}
