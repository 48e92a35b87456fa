package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseViewModel
import com.dratanex.network.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.annotation.KoinViewModel
import org.koin.core.context.GlobalContext
import upgrade.VersionCheckResult

/**
 * Home checks run by MainActivity: the app version check, the policy versions the user has not
 * yet agreed to, and the forced account merge. Written from its callers (MainActivity).
 */
@KoinViewModel
class HomeViewModel(savedStateHandle: SavedStateHandle) : BaseViewModel(savedStateHandle) {

    private val appSyncRepository: AppSyncRepository
        get() = GlobalContext.get().get()

    private val _productLoadOk = MutableStateFlow(false)
    val productLoadOk: StateFlow<Boolean> = _productLoadOk.asStateFlow()

    private val _updateDratanexInformation = MutableSharedFlow<List<String>>(replay = 1)
    val updateDratanexInformation: SharedFlow<List<String>> = _updateDratanexInformation.asSharedFlow()

    private val _forceMergeResult = MutableSharedFlow<Boolean>(replay = 1)
    val forceMergeResult: SharedFlow<Boolean> = _forceMergeResult.asSharedFlow()

    private val _appVersionResult = MutableSharedFlow<Result<VersionCheckResult?>>(replay = 1)
    val appVersionResult: SharedFlow<Result<VersionCheckResult?>> = _appVersionResult.asSharedFlow()

    /** As the launcher's policy sync (EnvInfoViewModel) asks for them. */
    private val isOverseas = false

    fun versionCheckUpgrade(userId: String, versionCode: Int, versionName: String) {
        viewModelScope.launchCoroutine(Dispatchers.IO) {
            _appVersionResult.emit(appSyncRepository.versionCheckUpgrade(userId, versionCode, versionName))
        }
    }

    /** Loads the product catalog the device list needs; [productLoadOk] turns true once it is in. */
    suspend fun initData(): Result<Unit> =
        GlobalContext.get().get<ProductRepository>().refresh(false).onSuccess { _productLoadOk.value = true }

    /** Refreshes the environment information (company contacts). */
    fun getDratanexInformation() {
        viewModelScope.launchCoroutine(Dispatchers.IO) {
            appSyncRepository.syncEnvInfo()
        }
    }

    /** Policies whose latest version differs from the agreed one (keys such as "privacy_policy"). */
    fun compareDratanexInformation() {
        viewModelScope.launchCoroutine(Dispatchers.IO) {
            _updateDratanexInformation.emit(appSyncRepository.syncPoliciesIfNeeded(isOverseas))
        }
    }

    /** The user agreed: the agreed versions become the latest ones. */
    fun setDratanexInformation() {
        appSyncRepository.confirmPolicyVersions(isOverseas)
    }

    fun checkForceMergeAccount() {
        viewModelScope.launchCoroutine(Dispatchers.IO) {
            val result = ApiClient.userApi().queryMergeExpiry().getOrNull()
            _forceMergeResult.emit(result != null && result.forceMerge && result.needMerge())
        }
    }
}
