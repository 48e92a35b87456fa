/*
 * Runs one of two login-screen actions, chosen by kind: 0 calls login, and any other kind opens
 * UserWebViewActivity with type 3, the selected country and a fixed string resource as title.
 */
package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.R

class LoginActionCallback(
    val activity: LoginActivity,
    val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> activity.login()
            else -> {
                UserWebViewActivity.launch(
                    activity,
                    3,
                    activity.selectedCountryId,
                    activity.getString(R.string.str100000000000153)
                )
                Unit
            }
        }
    }
}
