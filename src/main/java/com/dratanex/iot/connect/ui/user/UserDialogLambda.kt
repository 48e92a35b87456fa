/*
 * A one-argument callback whose type decides how p0 is used. Type 0 ignores p0 and opens a
 * TipTitleDialog with AboutShareLogDialogListener on AboutActivity. Type 1 treats p0 as a
 * DialogSlotBase and sets its click handler. Any other type treats p0 as the new password text on
 * RegisterActivity and re-runs input checks.
 */
package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseCommonActivity
import com.dratanex.iot.connect.ui.dialog.TipTitleDialog
import com.dratanex.uikit.dialog.DialogSlotBase
import app.ui.binding.RegisterBinding

class UserDialogLambda(
    val activity: BaseCommonActivity,
    val type: Int
) : Function1<kotlin.Any?, Unit> {
    override fun invoke(p0: kotlin.Any?) {
        when (type) {
            0 -> {
                val activity = this.activity as AboutActivity
                // While isExporting is true, no dialog is built or shown.
                if (activity.isExporting) {
                    return
                }
                val title = activity.getString(R.string.str100000000000007)
                val dialog = TipTitleDialog(
                    title,
                    activity.getString(R.string.str120000000000107),
                    activity.getString(R.string.str100000000000040),
                    activity.getString(R.string.str100000000000037)
                )
                dialog.listener = AboutShareLogDialogListener(dialog, activity)
                // The title string doubles as the fragment tag.
                dialog.show(activity.supportFragmentManager, title)
            }
            1 -> {
                val personalCenter = activity as PersonalCenterActivityNew
                val dialogSlot = p0 as DialogSlotBase<*>
                dialogSlot.onClick = PersonalCenterDialogAction(personalCenter, 0)
            }
            else -> {
                val activity = this.activity as RegisterActivity
                val password = p0 as CharSequence?
                if (activity.ignoreInputChange) {
                    // With ignoreInputChange set, the text change leaves both the validation state
                    // and the field untouched.
                    return
                }
                val pwd = password.toString()
                // The validation flag, error flag, tip id 0 and input state 0 are all reset before
                // checkInputs runs. As a result, any error that checkInputs sets for the new text
                // is not cleared afterwards by this method.
                activity.registerViewModel().setPasswordValidationApplied(false)
                activity.registerViewModel().setPasswordInputError(false)
                activity.registerViewModel().setPasswordTipResId(0)
                (activity.subBinding as RegisterBinding).passwordInput.setInputState(0)
                // The account and confirmation text come from the bound fields, while the password
                // comes from p0.
                activity.checkInputs(
                    (activity.subBinding as RegisterBinding).accountInput.text.toString(),
                    pwd,
                    (activity.subBinding as RegisterBinding).confirmInput.text.toString()
                )
            }
        }
    }
}
