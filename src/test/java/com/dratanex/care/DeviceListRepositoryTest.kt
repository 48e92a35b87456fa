/*
 * Runs the device repository inside a real Koin graph and a signed-in session. setUp prepares
 * storage and the device database, then starts Koin with the care and device modules plus a
 * session-scoped CloudDeviceService. It then logs in and waits for the login's background refresh
 * to fill the list. Cloud returns one smart charger and records the names and codes sent to it;
 * failRename switches renames to a 500 error. The tests check that rename and unbind reach both
 * the cloud and the database, that a refresh keeps locally bound devices, and that a refused
 * rename leaves the stored name as it was.
 */
package com.dratanex.care

import app.auth.AuthManager
import app.device.cloud.CloudDeviceService
import com.dratanex.care.domain.enum_.CloudDevice
import com.dratanex.care.domain.enum_.DeviceExtData
import com.dratanex.care.domain.model.EnvData
import com.dratanex.care.domain.model.impl.UserInfo
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.care.repo.di.careRepositoryModule
import com.dratanex.device.di.deviceModule
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.care.repo.session.UserSessionManager
import com.dratanex.db.instance.AppDatabase
import com.dratanex.network.client.ApiException
import deviceinfo.DeviceInfo2
import device.info.DeviceUnbindRequest
import kf.StorageModule
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The device list of a signed-in session (session scope opened by the login), kept in the
 * device database and aligned with the device cloud.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceListRepositoryTest {

    /** Stand-in for the device cloud's HTTP API: one desktop charger bound to the account. */
    private class Cloud : CloudDeviceService {
        /**
         * When true, updateDeviceName fails with ApiException(500, "rename refused") and records
         * nothing.
         */
        var failRename = false
        /**
         * The new names the cloud accepted, in call order.
         */
        val renamed = mutableListOf<String>()
        /**
         * The deviceUniqueCode of each unbind request, in call order.
         */
        val unbound = mutableListOf<String>()
        override suspend fun fetchDeviceList() = Result.success(
            listOf(
                CloudDevice(productSerialNo = "000000", deviceId = "ZC0001", deviceName = "Desk", deviceType = "smart_charger",
                    extData = DeviceExtData.ZC(iotId = "a1b2c3d4e5f6a7b8c9d0ZC0001devname")),
            ),
        )
        override suspend fun unbindDevice(body: DeviceUnbindRequest) =
            Result.success(true).also { unbound += body.deviceUniqueCode }
        override suspend fun resetFactoryCharger(params: Map<String, Any>) = Result.success(true)
        override suspend fun updateDeviceName(device: DeviceInfo2, newDeviceName: String): Result<Unit> =
            if (failRename) Result.failure(ApiException(500, "rename refused"))
            else Result.success(Unit).also { renamed += newDeviceName }
    }

    /**
     * A single instance is handed to Koin as the scoped service, so the test can read what the
     * repository sent to it.
     */
    private val cloud = Cloud()
    private lateinit var repo: DeviceRepository

    @Before
    fun setUp() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        StorageModule.lazyStorageFactory.value.initialize(app)
        AppDatabase.application = app
        // A database an earlier test left open belongs to that test's (gone) files: forget it, and
        // open this test's one (the environment the login sets) before the login's refresh runs.
        AppDatabase::class.java.getDeclaredField("databaseCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        AppDatabase.setEnvironment("", "u1")
        // Clearing the rows leaves only what this test's refresh and binds add, so the single()
        // calls below see one device.
        AppDatabase.getDeviceManagerDB().deviceDao().deleteAll()
        val session = UserSessionManager()
        startKoin {
            androidContext(app)
            modules(
                careRepositoryModule,
                deviceModule,
                module {
                    single<AuthManager> { session }
                    // The cloud service exists only in RepoSessionScope, so it can be resolved
                    // only after a login has opened that scope.
                    scope<RepoSessionScope> { scoped<CloudDeviceService> { cloud } }
                },
            )
        }
        // SessionScopeProvider is registered before login so that the login can open the session
        // scope. The repository is resolved only after both steps.
        session.register(SessionScopeProvider)
        session.login(EnvData(appUrl = "https://api.test", countryId = "US"), "token", "refresh", UserInfo(userId = "u1"))
        repo = GlobalContext.get().get()
        // The login's own refresh (run in the background) fills the list.
        withTimeout(10_000) { while (repo.getDeviceList().isEmpty()) delay(50) }
    }

    @After
    fun tearDown() {
        // Koin's context is global, so it has to be stopped or the next test's startKoin would
        // fail on an already started context.
        stopKoin()
        AppDatabase.getDeviceManagerDB().close()
    }

    @Test
    fun refreshRenameAndUnbind() = runBlocking {
        val result = repo.fetchRemoteDevices(waitRtcx = false).getOrThrow()
        // The charger's iotId from the cloud record's extData comes back unchanged in
        // rtcxIotDevices.
        assertEquals(listOf("a1b2c3d4e5f6a7b8c9d0ZC0001devname"), result.rtcxIotDevices.map { it.iotId })
        val desk = repo.getDeviceList().single()
        // The stored device carries the session's userId u1, which the cloud record does not
        // contain.
        assertEquals("Desk" to "u1", desk.deviceName to desk.userId)

        assertTrue(repo.updateDeviceName(desk, "Office").isSuccess)
        assertEquals(listOf("Office"), cloud.renamed)
        // A successful rename updates the stored row as well as the cloud.
        assertEquals("Office", repo.findDeviceBySN("ZC0001")?.deviceName)
        // deviceListFlow may first emit the old list, so the test waits for the first emission
        // that shows the new name.
        assertEquals(listOf("Office"), repo.deviceListFlow.first { it.singleOrNull()?.deviceName == "Office" }.map { it.deviceName })

        assertTrue(repo.unbindDevice(repo.findDeviceBySN("ZC0001")!!).isSuccess)
        // Unbinding sends the device id as deviceUniqueCode and removes the row locally.
        assertEquals(listOf("ZC0001"), cloud.unbound)
        assertTrue(repo.getDeviceList().isEmpty())
    }

    @Test
    fun refreshKeepsLocallyBoundPowerBanks() = runBlocking {
        // This device is bound only locally and does not appear in the cloud list.
        repo.bindLocalDevice("PB0001", "Bank", "030008", "power_bank", "").getOrThrow()

        repo.fetchRemoteDevices(waitRtcx = false).getOrThrow()

        // The refresh merges instead of replacing: both the cloud charger and the locally bound
        // device remain.
        assertEquals(setOf("ZC0001", "PB0001"), repo.getDeviceList().map { it.deviceId }.toSet())
    }

    @Test
    fun failedRenameIsRolledBack() = runBlocking {
        cloud.failRename = true

        val result = repo.updateDeviceName(repo.getDeviceList().single(), "Office")

        // The cloud's error message reaches the caller unchanged.
        assertEquals("rename refused", result.exceptionOrNull()?.message)
        // Both the list and the lookup by serial still show the old name, so no local change
        // survives a refused rename.
        assertEquals("Desk", repo.getDeviceList().single().deviceName)
        assertEquals("Desk", repo.findDeviceBySN("ZC0001")?.deviceName)
    }
}
