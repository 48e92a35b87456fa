/*
 * Runs one of several activity-specific actions picked by the selector. It casts the stored
 * BaseActivity to the activity type that selector expects, so a mismatched pair fails with
 * ClassCastException. Selectors 1 to 3 return a value read from the activity. The other branches
 * perform a side effect and return Unit, and any selector outside 0 to 4 falls to the progress-bar
 * branch.
 */
package com.dratanex.iot.connect.ui.user

import android.view.View
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.uikit.dialog.CommonDialogFragment

class ActivityActionHandler(@JvmField val activity: BaseActivity, @JvmField val selector: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (selector) {
            0 ->          (activity as LoginActivity).handleAgreementDialogAction()
            1 ->          (activity as AccountMergeWebActivity).pageUrl
            2 ->          (activity as FeedbackWebViewActivity).feedbackUrl
            3 ->          (activity as LanguageSetActivity).languageAdapter.position
            4 -> {
                val personalCenterActivity = activity as PersonalCenterActivityNew
                // Builds a dialog from four string resources, with 0 for each paired int argument.
                // Showing it with PersonalCenterActionHandler selector 1 sends the dialog's
                // callback back to the same activity.
                val dialog = CommonDialogFragment.newInstance(
                    personalCenterActivity.getString(R.string.str100000000000050),
                    0,
                    personalCenterActivity.getString(R.string.str120000000000097),
                    0,
                    personalCenterActivity.getString(R.string.str100000000000040),
                    0,
                    personalCenterActivity.getString(R.string.str100000000000037),
                    0,
                    false,
                    null
                )
                dialog.show(
                    personalCenterActivity.supportFragmentManager,
                    null,
                    PersonalCenterActionHandler(personalCenterActivity, 1)
                )
                Unit
            }
            else -> {
                (activity as UserWebViewActivity).getProgressBar().visibility = View.VISIBLE
                Unit
            }
        }
    }
}
