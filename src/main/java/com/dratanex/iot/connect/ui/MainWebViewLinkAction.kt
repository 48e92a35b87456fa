/*
 * Opens UserWebViewActivity from the given MainActivity when invoked, passing the value 4, the
 * activity's countryCode and a title string.
 */
package com.dratanex.iot.connect.ui

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.user.UserWebViewActivity

internal class MainWebViewLinkAction(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        UserWebViewActivity.launch(
            activity,
            4,
            countryCode = activity.countryCode,
            title = activity.getString(R.string.str100000000000154)
        )
    }
}
