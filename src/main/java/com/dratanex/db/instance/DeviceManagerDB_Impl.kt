/*
 * Concrete device database that supplies Room with an open delegate, change tracking for the
 * devices table and a lazily created DAO. During opening, the delegate calls
 * initInvalidationTracker on this object. deviceDao returns one shared DAO per database instance.
 */
package com.dratanex.db.instance

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import com.dratanex.db.dao.DeviceDao
import com.dratanex.db.dao.DeviceDaoImpl
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

class DeviceManagerDB_Impl : DeviceManagerDB() {
  /**
   * Created on the first deviceDao call and reused after that. Kotlin's default lazy lock makes
   * concurrent first calls share one instance.
   */
  private val _deviceDao: Lazy<DeviceDao> = lazy {
    DeviceDaoImpl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    return DeviceManagerDbOpenDelegate(this)
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only the devices table is observed. There are no shadow tables or views.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "devices")
  }

  override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = mutableListOf()

  override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

  override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // DeviceDao is listed with no converter classes.
    _typeConvertersMap.put(DeviceDao::class, emptyList())
    return _typeConvertersMap
  }

  override fun clearAllTables() {
    super.performClear(false, "devices")
  }

  /**
   * The open delegate is its own class, so it reaches Room's protected tracker set-up through
   * this.
   */
  internal fun initInvalidationTracker(connection: SQLiteConnection) {
    internalInitInvalidationTracker(connection)
  }

  override fun deviceDao(): DeviceDao = _deviceDao.value
}
