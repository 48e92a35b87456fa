package com.dratanex.iot.connect.viewModel

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.dratanex.care.domain.repo.AppSyncRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import upgrade.VersionCheckResult

/** The splash's env sync when the backend cannot be reached: it fails quietly. */
@RunWith(RobolectricTestRunner::class)
class EnvInfoViewModelTest {

    /** Fails the way the HTTP layer does before it is configured. */
    private class UnreachableBackend : AppSyncRepository {
        var envCalls = 0
        var policyCalls = 0
        override suspend fun syncEnvInfo(): Result<Unit> {
            envCalls++
            throw UninitializedPropertyAccessException("lateinit property productApi has not been initialized")
        }
        override suspend fun syncPoliciesIfNeeded(isOverseas: Boolean): List<String> {
            policyCalls++
            return emptyList()
        }
        override suspend fun versionCheckUpgrade(userNo: String, versionCode: Int, versionName: String) =
            Result.failure<VersionCheckResult>(IllegalStateException("unreachable"))
        override fun refreshCompanyContactFromLocal() = Unit
        override fun confirmPolicyVersions(isOverseas: Boolean) = Unit
    }

    @Test
    fun failedEnvSyncIsSwallowedAndPoliciesAreNotSynced() {
        val backend = UnreachableBackend()
        val viewModel = EnvInfoViewModel(backend, SavedStateHandle())

        viewModel.getEnvInfo()
        // The sync runs on the IO dispatcher; the main looper delivers its end.
        var waited = 0
        while (backend.envCalls == 0 && waited++ < 100) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, backend.envCalls)
        assertEquals(0, backend.policyCalls)
    }
}
