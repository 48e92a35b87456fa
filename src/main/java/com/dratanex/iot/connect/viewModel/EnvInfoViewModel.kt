/*
 * Launches a two-step repository sync on the IO dispatcher within the view model's scope, keeping
 * the running job so that a call made while it is still active starts nothing new.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.koin.core.annotation.KoinViewModel

@KoinViewModel
class EnvInfoViewModel(
    private val appConfigRepository: AppSyncRepository,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel(savedStateHandle) {
    private var syncJob: Job? = null

    fun getEnvInfo() {
        // A finished or never-started job falls through, so a later call runs a fresh sync; calls
        // made during an active one are dropped rather than queued.
        if (syncJob?.isActive == true) return
        syncJob = viewModelScope.launchCoroutine {
            val syncEnvResult = withContext(Dispatchers.IO) {
                appConfigRepository.syncEnvInfo()
            }
            // Policies are only synced once the env info sync succeeded
            if (syncEnvResult.isSuccess) {
                withContext(Dispatchers.IO) {
                    appConfigRepository.syncPoliciesIfNeeded(false)
                }
            }
        }
    }
}
