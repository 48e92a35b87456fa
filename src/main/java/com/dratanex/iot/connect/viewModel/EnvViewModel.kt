/*
 * Keeps the environment picker's UI state: the repository's environment list, filtered by a search
 * keyword, plus the current selection. The init block loads environments and then merges the
 * keyword with the repository's list and selection flows, so each change to any of the three
 * rebuilds the state. Choosing an environment asks the repository to switch and reports success to
 * the screen as a one-off effect.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.commonui.viewmodel.BaseStateViewModel
import env.CountryInfo2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.core.annotation.KoinViewModel

@KoinViewModel
class EnvViewModel(
    savedStateHandle: SavedStateHandle,
    private val envConfigRepository: EnvRepository
) : BaseStateViewModel<EnvUiState, EnvUiEffect>(
    savedStateHandle, EnvUiState()
) {

    /**
     * Starts empty, so the first combined state shows the whole unfiltered list.
     */
    private val _keyword = MutableStateFlow("")

    init {
        initData()
        // Each emission replaces the entire state rather than patching it, so the keyword, list
        // and selection always stay consistent.
        combine(
            _keyword, envConfigRepository.envList, envConfigRepository.select
        ) { content, envList, select ->
            // A non-blank keyword filters by country name, id or English name
            val list = if (content.isNotBlank()) {
                envList.filter {
                    // The match ignores case, so the keyword "us" matches a country id "US".
                    it.country.contains(content, true) ||
                            it.countryId.contains(content, true) ||
                            it.countryEn.contains(content, true)
                }
            } else envList
            EnvUiState(list, select, content)
        }.onEach { state ->
            setState { state }
        }.launchIn(viewModelScope)
    }

    private fun initData() {
        asyncRunTasks(listOf {
            // If the repository is already refreshing, no second load starts, and the task still
            // reports success.
            if (envConfigRepository.isRefreshingFlow().value) {
                Result.success(Unit)
            } else {
                envConfigRepository.init(true)
            }
        })
    }

    fun updateKeyword(keyword: String) {
        _keyword.value = keyword
    }

    fun selectEnv(env: CountryInfo2) {
        asyncRunTask {
            envConfigRepository.setEnv(env).onSuccess {
                // The effect is sent only when setEnv succeeds; a failed switch emits nothing
                // here.
                sendEffect { EnvUiEffect.SwitchSuccess(env) }
            }
        }
    }
}
