package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.R
import gg.a_2

class LoginActionCallback(
    val activity: LoginActivity,
    val kind: Int
) : a_2 {
    override fun invoke(): Any? {
        return when (kind) {
            // Kind 0 runs the login; every other kind opens the page at pageUrl in
            // UserWebViewActivity with type 3.
            0 -> `LoginActivity$login$2`.login(activity)
            else -> {
                UserWebViewActivity.Companion.launch(
                    activity,
                    3,
                    activity.pageUrl,
                    activity.getString(R.string.str100000000000153)
                )
                Unit
            }
        }
    }
}
