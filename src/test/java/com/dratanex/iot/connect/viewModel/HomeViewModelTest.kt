/*
 * Runs HomeViewModel's version check and policy-version comparison through the app's HTTP client
 * against a BackendStandIn server. Each test runs the startup provider, starts a server, selects
 * it as the environment, configures ApiClient with its URL and builds a fresh view model; tearDown
 * stops the server and Koin. Results are read from the view model's flows with first() under a
 * timeout, so a missing emission fails the test instead of hanging it.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.network.client.ApiClientInitializer
import com.dratanex.network.standin.BackendStandIn
import com.rousetime.android_startup.provider.StartupProvider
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
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * MainActivity's home checks through HomeViewModel and the HTTP client against
 * the backend stand-in: the version check and the policy-update consent's versions.
 */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    private lateinit var server: BackendStandIn
    private lateinit var viewModel: HomeViewModel

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start()
        server.selectAsEnvironment()
        ApiClientInitializer.configure("US", "en", server.baseUrl)
        viewModel = HomeViewModel(SavedStateHandle())
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    @Test
    fun newerReleaseIsReportedWithItsUpgradeMode() = runBlocking {
        // The release the server returns; versionCode 999 is above the 1 that the check sends, so
        // it counts as newer.
        server.appRelease = mapOf("versionCode" to 999, "versionName" to "9.9.9", "fileUrl" to "https://example.com/app.apk",
            "changeList" to "Fixes", "upgradeMode" to 4)
        viewModel.versionCheckUpgrade("u1", 1, "1.0.0")
        val release = withTimeout(5000) { viewModel.appVersionResult.first() }.getOrThrow()!!
        assertEquals(999, release.versionCode)
        assertEquals(4, release.upgradeMode)
        assertEquals("https://example.com/app.apk", release.fileUrl)
    }

    @Test
    fun unreachableServerFailsTheVersionCheck() = runBlocking {
        // With the server stopped the HTTP call cannot connect, and the longer timeout leaves room
        // for the connection failure.
        server.stop()
        viewModel.versionCheckUpgrade("u1", 1, "1.0.0")
        assertTrue(withTimeout(10000) { viewModel.appVersionResult.first() }.isFailure)
    }

    @Test
    fun changedPolicyIsAskedForUntilConfirmed() = runBlocking {
        // Only privacy_policy changes; the env sync loads the new version so the comparison
        // reports that one name.
        server.policyVersions["privacy_policy"] = 2
        GlobalContext.get().get<AppSyncRepository>().syncEnvInfo().getOrThrow()
        viewModel.compareDratanexInformation()
        assertEquals(listOf("privacy_policy"), withTimeout(5000) { viewModel.updateDratanexInformation.first() })

        // Records the current versions as confirmed; first { it.isEmpty() } skips any earlier
        // non-empty emission and waits for the empty list.
        viewModel.setDratanexInformation()
        viewModel.compareDratanexInformation()
        withTimeout(5000) { viewModel.updateDratanexInformation.first { it.isEmpty() } }
        // Makes the runBlocking body return Unit, so the test method has the void return type
        // JUnit requires.
        Unit
    }
}
