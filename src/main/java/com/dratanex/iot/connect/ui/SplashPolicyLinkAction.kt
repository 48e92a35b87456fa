/*
 * Opens UserWebViewActivity with a value and title chosen by the activity's type: 2 for
 * SplashActivity, 3 with a different title for MainActivity. SplashActivity attaches it to the
 * privacy link text of its agreement dialog. Any other BaseActivity makes invoke do nothing.
 */
package com.dratanex.iot.connect.ui

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.ui.user.UserWebViewActivity

internal class SplashPolicyLinkAction(
    private val activity: BaseActivity,
) : () -> Unit {
    override fun invoke() {
        when (activity) {
            is SplashActivity -> UserWebViewActivity.launch(
                activity,
                2,
                countryCode = activity.countryCode,
                title = activity.getString(R.string.str100000000000155)
            )
            is MainActivity -> UserWebViewActivity.launch(
                activity,
                3,
                countryCode = activity.countryCode,
                title = activity.getString(R.string.str100000000000153)
            )
        }
    }
}
