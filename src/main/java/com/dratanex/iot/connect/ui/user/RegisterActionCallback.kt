package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.R
import gg.a_2

class RegisterActionCallback(val activity: RegisterActivity, val kind: Int) : a_2 {
    override fun invoke(): Any? {
        // Kind 0 shows the agreement dialog; every other kind opens the page at pageUrl in
        // UserWebViewActivity with type 3.
        return when (kind) {
            0 -> `RegisterActivity$showAgreementDialog$1`.showAgreementDialog(activity)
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
