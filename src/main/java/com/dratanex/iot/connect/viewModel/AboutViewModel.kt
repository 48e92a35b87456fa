package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import org.koin.core.annotation.KoinViewModel
import upgrade.VersionCheckResult

/** The About screen: the version check and the company information shown there. */
@KoinViewModel
class AboutViewModel(
    savedStateHandle: SavedStateHandle,
    private val appConfigRepository: AppSyncRepository,
) : BaseViewModel(savedStateHandle) {

    private val _appVersionResult = MutableSharedFlow<Result<VersionCheckResult>>()
    val appVersionResult = _appVersionResult.asSharedFlow()

    fun versionCheckUpgrade(userNo: String, versionCode: Int, versionName: String) {
        viewModelScope.launchCoroutine(Dispatchers.IO) {
            val result = appConfigRepository.versionCheckUpgrade(userNo, versionCode, versionName)
            // The page collects from STARTED and this flow replays nothing: a result back before
            // then waits for the page instead of being dropped.
            _appVersionResult.subscriptionCount.first { it > 0 }
            _appVersionResult.emit(result)
        }
    }

    /** Refreshes the environment information, which carries the company contact rows. */
    fun getDratanexInformation() {
        viewModelScope.launchCoroutine(Dispatchers.IO) {
            appConfigRepository.syncEnvInfo()
        }
    }
}
