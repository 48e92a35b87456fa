/*
 * Manages the Room lifecycle of a version-1 database with one `devices` table. It creates and
 * drops that table and stores the identity hash in room_master_table. It hands each opened
 * connection to the database's invalidation tracker and removes FTS content-sync triggers before
 * migrations. During validation it compares the on-disk `devices` table with the expected column
 * layout. Room's open helper drives these hooks; the version and hashes given to the constructor
 * tie them to the generated database class.
 */
package com.dratanex.db.instance

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * The first hash given here is the same identity hash that createAllTables writes, so a later open
 * can compare it with the stored row.
 */
class DeviceManagerDbOpenDelegate(val database: DeviceManagerDB_Impl) : RoomOpenDelegate(1,
    "15aee088aa96dc7ea185e0de362a9793", "aaf764adae61fd63e0733ac616da07cf") {
  override fun createAllTables(connection: SQLiteConnection) {
    // Only deviceType, bleMac and extra may be null; onValidateSchema mirrors exactly this
    // nullability.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT NOT NULL, `deviceName` TEXT NOT NULL, `productSerialNo` TEXT NOT NULL, `deviceType` TEXT, `bleMac` TEXT, `image` TEXT NOT NULL, `userId` TEXT NOT NULL, `extra` TEXT)")
    connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
    // The fixed row id 42 plus INSERT OR REPLACE keeps a single hash row even if this runs again.
    connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '15aee088aa96dc7ea185e0de362a9793')")
  }

  override fun dropAllTables(connection: SQLiteConnection) {
    // Only `devices` is dropped; room_master_table stays in place.
    connection.execSQL("DROP TABLE IF EXISTS `devices`")
  }

  public override fun onCreate(connection: SQLiteConnection) {
  }

  public override fun onOpen(connection: SQLiteConnection) {
    // This runs on every open, so change tracking covers each new connection.
    database.initInvalidationTracker(connection)
  }

  public override fun onPreMigrate(connection: SQLiteConnection) {
    // Only triggers whose names start with room_fts_content_sync_ are removed; other triggers
    // survive the migration.
    dropFtsSyncTriggers(connection)
  }

  public override fun onPostMigrate(connection: SQLiteConnection) {
  }

  public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
    // Columns are keyed by name, so the comparison with the on-disk table does not depend on
    // declaration order.
    val columnsDevices = mutableMapOf<String, TableInfo.Column>()
    // Only id has primary-key position 1; every other column uses 0. The third argument must
    // match NOT NULL in the CREATE statement.
    columnsDevices.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
    columnsDevices.put("deviceId", TableInfo.Column("deviceId", "TEXT", true, 0, null, 1))
    columnsDevices.put("deviceName", TableInfo.Column("deviceName", "TEXT", true, 0, null, 1))
    columnsDevices.put("productSerialNo", TableInfo.Column("productSerialNo", "TEXT", true, 0, null, 1))
    columnsDevices.put("deviceType", TableInfo.Column("deviceType", "TEXT", false, 0, null, 1))
    columnsDevices.put("bleMac", TableInfo.Column("bleMac", "TEXT", false, 0, null, 1))
    columnsDevices.put("image", TableInfo.Column("image", "TEXT", true, 0, null, 1))
    columnsDevices.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, 1))
    columnsDevices.put("extra", TableInfo.Column("extra", "TEXT", false, 0, null, 1))
    val foreignKeysDevices = mutableSetOf<TableInfo.ForeignKey>()
    val indicesDevices = mutableSetOf<TableInfo.Index>()
    val infoDevices = TableInfo("devices", columnsDevices, foreignKeysDevices, indicesDevices)
    // Reads the actual columns, foreign keys and indices of `devices` from the open connection.
    val existingDevices = TableInfo.read(connection, "devices")
    // Any difference in column type, nullability, primary-key position, foreign keys or indices
    // fails validation; the message prints both layouts for diagnosis.
    if (!infoDevices.equals(existingDevices)) {
      return RoomOpenDelegate.ValidationResult(false,
          "devices(com.dratanex.db.entity.DeviceEntity).\n Expected:\n" + infoDevices + "\n Found:\n" + existingDevices)
    }
    return RoomOpenDelegate.ValidationResult(true, null)
  }

  private fun dropFtsSyncTriggers(connection: SQLiteConnection) {
    // Names are collected first and dropped only after the query statement is closed, so no DROP
    // runs while that statement is still stepping.
    val existingTriggers = mutableListOf<String>()
    connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { stmt ->
      while (stmt.step()) {
        existingTriggers.add(stmt.getText(0))
      }
    }
    for (trigger in existingTriggers) {
      if (trigger.startsWith("room_fts_content_sync_")) {
        connection.execSQL("DROP TRIGGER IF EXISTS " + trigger)
      }
    }
  }
}
