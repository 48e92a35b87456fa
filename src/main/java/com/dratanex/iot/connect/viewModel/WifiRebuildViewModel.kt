/*
 * Keeps Wi-Fi form input in a SavedStateHandle so it survives process recreation: SSID, password,
 * their input states and error texts, and password visibility. Each update method first sets
 * hasSavedInputState and then writes its fields. The flag turns true after any edit and is never
 * reset here.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import com.dratanex.commonui.viewmodel.BaseViewModel
import org.koin.core.annotation.KoinViewModel
import savedstate.SavedStateProperty

@KoinViewModel
class WifiRebuildViewModel(
    savedStateHandle: SavedStateHandle
) : BaseViewModel(savedStateHandle) {

    /**
     * Stays false until any update method runs, which separates an untouched form from stored
     * input.
     */
    var hasSavedInputState by SavedStateProperty(savedStateHandle, false)

    var ssidText by SavedStateProperty(savedStateHandle, "")

    var passwordText by SavedStateProperty(savedStateHandle, "")

    var ssidInputState by SavedStateProperty(savedStateHandle, 0)

    var ssidErrorText by SavedStateProperty(savedStateHandle, "")

    var passwordInputState by SavedStateProperty(savedStateHandle, 0)

    var passwordErrorText by SavedStateProperty(savedStateHandle, "")

    var showPassword by SavedStateProperty(savedStateHandle, false)

    fun updateSsidText(text: String) {
        hasSavedInputState = true
        ssidText = text
    }

    fun updatePasswordText(text: String) {
        hasSavedInputState = true
        passwordText = text
    }

    /**
     * Leaving out errorText stores an empty message next to the new input state, which clears any
     * earlier error text.
     */
    fun updateSsidErrorState(inputState: Int, errorText: String = "") {
        hasSavedInputState = true
        ssidInputState = inputState
        ssidErrorText = errorText
    }

    fun updatePasswordErrorState(inputState: Int, errorText: String = "") {
        hasSavedInputState = true
        passwordInputState = inputState
        passwordErrorText = errorText
    }

    fun updateShowPassword(showPassword: Boolean) {
        hasSavedInputState = true
        this.showPassword = showPassword
    }
}
