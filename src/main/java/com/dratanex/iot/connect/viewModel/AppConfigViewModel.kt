/*
 * Runs the app version check for the settings screens. versionCheckUpgrade hands the user number
 * and app version to the sync repository on an IO coroutine and only logs the outcome, so callers
 * get nothing back.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import logging.AppLogger
import org.koin.core.annotation.KoinViewModel

/**
 * App configuration work started from the settings screens: the version check against the
 * server.
 */
@KoinViewModel
class AppConfigViewModel(
    savedStateHandle: SavedStateHandle,
    private val appConfigRepository: AppSyncRepository,
) : BaseViewModel(savedStateHandle) {

    /**
     * The result is not exposed as state. Success logs the server's upgradeMode and failure logs a
     * warning with the throwable, so a page that wants to react to an upgrade cannot observe it
     * through this call.
     */
    fun versionCheckUpgrade(userNo: String, versionCode: Int, versionName: String) {
        viewModelScope.launchCoroutine(Dispatchers.IO) {
            appConfigRepository.versionCheckUpgrade(userNo, versionCode, versionName)
                .onSuccess { AppLogger.info(tag, "version check: upgradeMode=${it.upgradeMode}") }
                .onFailure { AppLogger.warn(tag, "version check failed", it) }
        }
    }
}
