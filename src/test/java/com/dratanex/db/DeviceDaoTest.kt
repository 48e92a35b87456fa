/*
 * Exercises the device DAO and AppDatabase's handling of environments, using environment "us" and
 * user "u1" unless a test switches. The tests cover inserts, upserts, lookups scoped by user, and
 * how a list of serial numbers widens a query. They also check that switching environment closes
 * the old database and opens a separate, empty one. Finally, a debuggable app recreates a database
 * file whose Room identity hash does not match.
 */
package com.dratanex.db

import android.content.pm.ApplicationInfo
import android.database.sqlite.SQLiteDatabase
import com.dratanex.db.entity.DeviceEntity
import com.dratanex.db.instance.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The app class of the manifest belongs to the app start (another part); a plain Application is enough here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceDaoTest {
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppDatabase.application = app
        AppDatabase.setEnvironment("us", "u1")
    }

    @After
    fun tearDown() {
        AppDatabase.getDeviceManagerDB().close()
    }

    @Test
    fun insertUpdateQueryDelete() = runBlocking {
        val dao = AppDatabase.getDeviceManagerDB().deviceDao()
        // insert returns the new row id, which the upsert below reuses so that it updates rather
        // than adds.
        val id = dao.insert(DeviceEntity(deviceId = "d1", deviceName = "Bank", productSerialNo = "030011", bleMac = "AA:BB", userId = "u1")) as Long
        dao.insert(DeviceEntity(deviceId = "d2", deviceName = "Other", productSerialNo = "030012", userId = "u2"))
        // upsert on the same id updates the row in place
        dao.upsert(DeviceEntity(id = id, deviceId = "d1", deviceName = "Renamed", productSerialNo = "030011", bleMac = "AA:BB", userId = "u1"))

        // With no extra serials, only u1's own row is returned.
        assertEquals(listOf("Renamed"), dao.getDevicesByUserId("u1", emptyList()).map { it.deviceName })
        // a serial number in the list brings in another user's device too, newest first
        assertEquals(listOf("d2", "d1"), dao.observeDevices("u1", listOf("030012")).first().map { it.deviceId })
        assertEquals("d1", dao.findByBleMac("AA:BB", "u1", emptyList())?.deviceId)
        // findById takes the id as a string and returns the row with the numeric id.
        assertEquals(id, dao.findById(id.toString())?.id)
        assertEquals("d1", dao.findByDeviceIdAndProductSerialNo("d1", "030011", "u1", emptyList())?.deviceId)
        // d2 belongs to u2, and no serial list widens the query, so u1 gets nothing.
        assertNull(dao.findByDeviceId("d2", "u1", emptyList()))

        // Removes only u1's one row.
        assertEquals(1, dao.deleteByUserId("u1"))
        // u2's one row, d2, has a deviceId not in the kept list, so it is the one row deleted.
        assertEquals(1, dao.deleteExcept(listOf("x"), "u2", listOf("y")))
        assertTrue(dao.getDevicesByUserId("u2", emptyList()).isEmpty())
    }

    @Test
    fun newEnvironmentOpensItsOwnDatabase() = runBlocking {
        val first = AppDatabase.getDeviceManagerDB()
        first.deviceDao().insert(DeviceEntity(deviceId = "d1", productSerialNo = "030011", userId = "u1"))
        // Switching environment here must close first and hand out a different database.
        AppDatabase.setEnvironment("eu", "u1")
        val second = AppDatabase.getDeviceManagerDB()
        assertNotSame(first, second)
        assertTrue(!first.isOpen)
        // The new environment's database does not contain d1, which was written to the first one.
        assertTrue(second.deviceDao().getDevicesByUserId("u1", emptyList()).isEmpty())
    }

    @Test
    fun schemaMismatchIsRecreatedInDebugBuild() = runBlocking {
        // The file written below is named after this environment: "bad" becomes
        // bad_device_manager.db.
        AppDatabase.setEnvironment("bad", "u1")
        // a database file left by another schema: same version, other identity hash
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("bad_device_manager.db").apply { parentFile?.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            it.execSQL("INSERT INTO room_master_table VALUES(42, 'old')")
            it.version = 1
        }
        // Set before the database is opened, so the open takes the debug path and recreates the
        // mismatched file instead of failing.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val dao = AppDatabase.getDeviceManagerDB().deviceDao()
        dao.insert(DeviceEntity(deviceId = "d1", productSerialNo = "030011", userId = "u1"))
        // The insert and read work on the recreated schema.
        assertEquals(1, dao.getDevicesByUserId("u1", emptyList()).size)
    }
}
