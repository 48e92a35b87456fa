/*
 * Runs one of several fixed UI actions, chosen by an integer id, against a given activity, and
 * exposes it as a no-argument function. The id decides which concrete activity type the stored
 * activity is cast to. The caller must pair each id with the matching activity, or the cast throws
 * ClassCastException.
 */
package com.dratanex.iot.connect.ui.user

import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.common.utils.ToastUtils

class ActivityActionRunner(
    private val activity: BaseActivity,
    private val actionId: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        // Ids 0, 2, 3 and 4 yield Unit, and id 1 yields whatever showAgreementDialog returns. Any
        // other id yields the UserWebViewActivity's selectedUrl, which may be null.
        return when (actionId) {
            0 -> {
                val personalCenterActivity = activity as PersonalCenterActivityNew
                // The logout dialog is started through launchCoroutine on the activity's
                // lifecycleScope, so it is tied to that activity's lifecycle.
                personalCenterActivity.lifecycleScope.launchCoroutine {
                    personalCenterActivity.showLogoutDialog()
                }
                Unit
            }
            1 -> (activity as RegisterActivity).showAgreementDialog()
            2 -> {
                ToastUtils.showShort(activity as AccountMergeWebActivity, activity.getString(R.string.str110000000000000))
                Unit
            }
            3 -> {
                ToastUtils.showShort(activity as FeedbackWebViewActivity, activity.getString(R.string.str110000000000000))
                Unit
            }
            4 -> {
                val loginActivity = activity as LoginActivity
                // Type 2 is the value that UserWebViewActivity.initContent maps to the privacy
                // policy URL. The login screen's selected country is passed along with it.
                UserWebViewActivity.launch(
                    context = loginActivity,
                    type = 2,
                    countryCode = loginActivity.selectedCountryId,
                    title = loginActivity.getString(R.string.str100000000000155),
                )
                Unit
            }
            else -> (activity as UserWebViewActivity).selectedUrl
        }
    }
}
