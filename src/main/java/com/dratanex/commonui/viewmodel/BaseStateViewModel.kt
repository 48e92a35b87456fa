/*
 * Holds screen state in a state flow and one-off effects in a shared flow, both exposed read-only.
 * Subclasses change state through setState and emit effects through sendEffect or susSendEffect.
 * All three return without acting once onCleared has set isCleared.
 */
package com.dratanex.commonui.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.common.ext.launchCoroutine
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

open class BaseStateViewModel<State : UiState, Effect>(
    savedStateHandle: SavedStateHandle,
    initialState: State,
) : BaseViewModel(savedStateHandle) {

    private var isCleared: Boolean = false

    val uiStateValue
        get() = _uiState.value

    private val _uiState: MutableStateFlow<State> = MutableStateFlow(initialState)

    val uiState: StateFlow<State> = _uiState.asStateFlow()

    /**
     * With no replay and no buffer, an effect emitted while nothing collects is dropped; otherwise
     * emit suspends until every collector has received it.
     */
    private val _effect: MutableSharedFlow<Effect> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    val effect: SharedFlow<Effect> = _effect.asSharedFlow()

    public override fun onCleared() {
        isCleared = true
        super.onCleared()
    }


    fun sendEffect(effectBuilder: () -> Effect) {
        if (isCleared) return
        viewModelScope.launchCoroutine {
            _effect.emit(effectBuilder())
        }
    }

    suspend fun susSendEffect(effectBuilder: () -> Effect) {
        if (isCleared) return;
        _effect.emit(effectBuilder());
    }

    fun setState(reducer: State.() -> State) {
        if (isCleared) return;
        // update retries the reducer when a concurrent write wins the race, so a reducer with side
        // effects may repeat them.
        _uiState.update {
            reducer(it)
        }
    }
}
