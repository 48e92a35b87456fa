/*
 * Changes the signed-in user's nickname or avatar and reports the outcome to the screen. Nickname
 * and picture-key updates each fetch a sid from the user API, then send the update and publish the
 * Result on a shared flow. Avatar changes go through the profile repository in two steps and
 * report through UI effects and the isLoading flag in state. isUploadFiles is held in the saved
 * state handle through SavedStateDelegate and is set to 2 just before a nickname update starts.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.repo.ProfileRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseStateViewModel
import com.dratanex.network.client.ApiClient
import com.dratanex.network.client.ApiException
import com.dratanex.network.dto.BaseUserData
import com.dratanex.network.dto.MergeExpiryQueryResult
import com.dratanex.network.dto.UpdateUserInfo
import prefs.CompanyInfoProvider
import savedstate.SavedStateDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import org.koin.core.annotation.KoinViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools
import user.ProfileUpdateRequest

@KoinViewModel
class PersonalCenterViewModel(savedStateHandle: SavedStateHandle) :
    BaseStateViewModel<UserProfileUiState, UserProfileUiEffect>(
        savedStateHandle, UserProfileUiState()
    ) {
    // Resolved from the component's own scope when it has one, otherwise from the global root scope
    private val userRepository: ProfileRepository by lazy(KoinPlatformTools.defaultLazyMode()) {
        val model: Any = this@PersonalCenterViewModel
        // The runtime type checks pick the scope. Because the lazy wrapper uses the platform's
        // default lazy mode, the lookup runs on the first access of userRepository and not at
        // construction.
        val scope: Scope = if (model is KoinComponent) {
            if (model is KoinScopeComponent) model.scope else model.getKoin().scopeRegistry.rootScope
        } else {
            GlobalContext.get().scopeRegistry.rootScope
        }
        scope.get<ProfileRepository>()
    }

    /**
     * This flow has no replay and no buffer. A result emitted while nothing collects is lost, and
     * emit suspends until every current collector has taken the value.
     */
    private val _updateUserInfo: MutableSharedFlow<Result<BaseUserData>> = MutableSharedFlow()
    val updateUserInfo: SharedFlow<Result<BaseUserData>> = _updateUserInfo.asSharedFlow()

    private fun emitError(error: Throwable) {
        // Errors that are not ApiException get code -1, and a null message becomes an empty
        // string.
        val code = if (error is ApiException) error.code else -1
        val msg = error.message ?: ""
        sendEffect { UserProfileUiEffect.Error(code, msg) }
    }


    /**
     * Starts at 0 when the saved state has no value.
     */
    var isUploadFiles: Int by SavedStateDelegate(savedStateHandle, 0)

    /**
     * True only when the root scope's CompanyInfoProvider returns a non-empty link.
     */
    fun hasAccountMergeLink(): Boolean =
        GlobalContext.get().scopeRegistry.rootScope.get<CompanyInfoProvider>().accountMergeLink().isNotEmpty()

    /**
     * getOrNull turns any failed call into null, so callers get the same null for a failure as for
     * an empty result.
     */
    suspend fun queryMergeExpiry(): MergeExpiryQueryResult? =
        withContext(Dispatchers.IO) {
            ApiClient.userApi().queryMergeExpiry()
        }.getOrNull()

    fun updateUserInfo(nickName: String, objectKey: String) {
        viewModelScope.launchCoroutine {
            // The nickname takes precedence, so a call with both arguments non-empty ignores
            // objectKey. With both empty, nothing is emitted.
            val updateUserFlow = when {
                nickName.isNotEmpty() -> {
                    withContext(Dispatchers.IO) {
                        val getSidInfoResponse = ApiClient.userApi().getSidInfo()

                        // Returning from withContext with the failure ends the block early, so
                        // getOrThrow below runs only after a successful sid lookup.
                        getSidInfoResponse.onFailure {
                            return@withContext Result.failure(it)
                        }


                        val updateUserInfo = UpdateUserInfo(
                            nickName = nickName,
                            sid = getSidInfoResponse.getOrThrow().sid,
                        )

                        //此时开始接口调用
                        return@withContext ApiClient.userApi().updateUserInfo(
                            updateUserInfo
                        )
                    }
                }

                objectKey.isNotEmpty() -> {
                    withContext(Dispatchers.IO) {
                        val getSidInfoResponse = ApiClient.userApi().getSidInfo()
                        getSidInfoResponse.onFailure {
                            return@withContext Result.failure(it)
                        }

                        val updateUserInfo = UpdateUserInfo(
                            pic = objectKey,
                            sid = getSidInfoResponse.getOrThrow().sid,
                        )
                        ApiClient.userApi().updateUserInfo(updateUserInfo)
                    }
                }

                else -> return@launchCoroutine
            }
            // The emit runs after withContext returns, on the launching coroutine's dispatcher.
            _updateUserInfo.emit(updateUserFlow)
        }
    }

    /**
     * The nickname dialog's confirm. No separate name query exists in the API: the server checks
     * the name as it stores it (a taken or refused name comes back as the update's error), so this
     * marks a nickname update (isUploadFiles 2, which the screen reads) and sends it.
     */
    fun queryNickNameExist(nickName: String) {
        isUploadFiles = 2
        updateUserInfo(nickName, "")
    }

    /**
     * 上传头像并更新到服务器，成功后通过 Effect 通知 View 更新 UI
     */
    fun uploadAndUpdateAvatar(filePath: String) {//上传头像
        viewModelScope.launchCoroutine {
            setState { copy(isLoading = true) }
            // The uploaded file's key feeds the profile update. mapCatching turns a thrown update
            // failure into a failed Result, so an error from either step reaches emitError, and a
            // success carries the uploaded file, not the update response.
            val result = withContext(Dispatchers.IO) {
                userRepository.uploadAvatar(filePath)
            }.mapCatching { uploadedFile ->
                withContext(Dispatchers.IO) {
                    userRepository.updateProfile(ProfileUpdateRequest(pic = uploadedFile.fileKey))
                }.getOrThrow()
                uploadedFile
            }
            result
                .onSuccess { sendEffect { UserProfileUiEffect.AvatarUpdateSuccess(it) } }
                .onFailure { emitError(it) }
            // Runs after both the success and the failure paths, so the loading flag is cleared
            // whichever way the result went.
            setState { copy(isLoading = false) }
        }
    }
}
