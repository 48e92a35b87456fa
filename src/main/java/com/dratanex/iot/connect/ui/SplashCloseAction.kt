/*
 * Cancel action for the agreement dialog: it finishes a SplashActivity, opens UserWebViewActivity
 * with the value 2 from a MainActivity, and does nothing for any other activity.
 */
package com.dratanex.iot.connect.ui

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.ui.user.UserWebViewActivity

internal class SplashCloseAction(
    private val activity: BaseActivity,
) : () -> Unit {
    override fun invoke() {
        when (activity) {
            is SplashActivity -> activity.finish()
            is MainActivity -> UserWebViewActivity.launch(
                activity,
                2,
                countryCode = activity.countryCode,
                title = activity.getString(R.string.str100000000000155)
            )
        }
    }
}
