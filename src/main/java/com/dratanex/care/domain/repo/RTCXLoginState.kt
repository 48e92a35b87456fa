/*
 * Models three login states: idle, logged in, or failed with an error message.
 */
package com.dratanex.care.domain.repo

import com.dratanex.care.domain.model.BaseBean

sealed class RTCXLoginState {
    object Idle : RTCXLoginState()
    object LoggedIn : RTCXLoginState()
    data class LoginFailed(val errorMessage: String) : RTCXLoginState(), BaseBean
}
