package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.R

class RegisterActionCallback(val activity: RegisterActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Kind 0 registers once the agreement dialog is confirmed; every other kind opens the page at pageUrl in
        // UserWebViewActivity with type 3.
        return when (kind) {
            0 -> activity.register()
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
