/*
 * Opens UserWebViewActivity with the value 1, the activity's countryCode and a title, for both
 * SplashActivity and MainActivity. SplashActivity attaches it to the service link text; any other
 * activity type does nothing.
 */
package com.dratanex.iot.connect.ui

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.ui.user.UserWebViewActivity

internal class SplashTermsLinkAction(
    private val activity: BaseActivity,
) : () -> Unit {
    override fun invoke() {
        when (activity) {
            is SplashActivity, is MainActivity -> UserWebViewActivity.launch(
                activity,
                1,
                countryCode = activity.countryCode,
                title = activity.getString(R.string.str100000000000156)
            )
        }
    }
}
