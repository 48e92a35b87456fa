/*
 * Runs DeviceLocalDataSource against the Room database that AppDatabase opens for environment "cn"
 * and user "u1". It covers syncing rows to a remote list by serial number, updating and deleting
 * by identity, and rolling back a transaction. setUp must set the application and environment
 * before the source first touches the database, and tearDown closes that database so the next test
 * reopens it.
 */
package com.dratanex.care.repo.local

import com.dratanex.db.entity.DeviceEntity
import com.dratanex.db.instance.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
class DeviceLocalDataSourceTest {
    private val source = DeviceLocalDataSource()
    /**
     * Every row shares the serial "000000", the type and user u1, so rows differ only by deviceId,
     * name and extra.
     */
    private fun device(sn: String, name: String = sn, extra: String? = null) =
        DeviceEntity(deviceId = sn, deviceName = name, productSerialNo = "000000", deviceType = "smart_charger", userId = "u1", extra = extra)

    @Before
    fun setUp() {
        AppDatabase.application = RuntimeEnvironment.getApplication()
        AppDatabase.setEnvironment("cn", "u1")
    }

    @After
    fun tearDown() {
        AppDatabase.getDeviceManagerDB().close()
    }

    @Test
    fun deviceListFollowsTheRemoteList() = runBlocking {
        source.insertOrUpdateBySN(device("sn1", extra = "{\"local\":1}")).getOrThrow()
        source.insertOrUpdateBySN(device("sn2")).getOrThrow()
        // the remote list of cloud chargers: sn1 renamed (its local extra kept), sn3 new, sn2 gone
        assertEquals(1, source.deleteExcludedBySn(listOf("sn1", "sn3"), "u1"))
        // With useLocalExtra the incoming sn1 row, whose extra is null, keeps the extra already
        // stored, while its new name still replaces the old one.
        source.insertOrUpdateBySN(listOf(device("sn1", "Desk"), device("sn3")), useLocalExtra = true).getOrThrow()

        val list = source.getDeviceList("u1", emptyList()).map { it as DeviceEntity }
        // sn3, written last, comes before sn1, so the list is ordered newest first.
        assertEquals(listOf("sn3", "sn1"), list.map { it.deviceId })
        assertEquals("Desk", list[1].deviceName)
        assertEquals("{\"local\":1}", list[1].extra)

        // The transform receives the stored row and returns the row to save; here only the name
        // changes.
        source.updateByIdentity("sn3", "000000", "u1", emptyList()) { (it as DeviceEntity).copy(deviceName = "Renamed") }.getOrThrow()
        assertEquals("Renamed", source.findDeviceByIdentity("sn3", "000000", "u1", emptyList())?.deviceName)
        source.deleteByIdentity("sn3", "000000").getOrThrow()
        assertNull(source.findDeviceBySN("sn3", "u1", emptyList()))
    }

    @Test
    fun failedTransactionLeavesNoRowAndUnknownDeviceIsAFailure() = runBlocking {
        // withTransaction turns the thrown exception into a failed Result and rolls back the
        // insert made inside it.
        val result = source.withTransaction {
            source.insertOrUpdateBySN(device("sn9")).getOrThrow()
            throw IllegalStateException("remote unbind failed")
        }
        assertEquals("remote unbind failed", result.exceptionOrNull()?.message)
        assertNull(source.findDeviceBySN("sn9", "u1", emptyList()))
        // Updating an identity with no matching row fails rather than doing nothing.
        assertTrue(source.updateByIdentity("nope", "000000", "u1", emptyList()) { it }.isFailure)
    }
}
