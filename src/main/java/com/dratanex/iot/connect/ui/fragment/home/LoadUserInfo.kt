/*
 * Requests environment info on every call, and user info only when the Koin-provided AuthManager
 * reports a login.
 */
package com.dratanex.iot.connect.ui.fragment.home

import app.auth.AuthManager
import org.koin.core.context.GlobalContext

fun DevicesFragment.loadUserInfo() {
    homeViewModel.value.getEnvInfo()
    if (GlobalContext.get().get<AuthManager>().isUserLogin) {
        homeViewModel.value.getUserInfo()
    }
}
