package com.dratanex.iot.connect.ui.user

import android.os.Bundle
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.ui.dialog.TipTitleDialog

/** Single-argument callbacks of several activities, selected by [caseIndex]. */
class ActivityInputCallback(
    val activity: BaseActivity,
    val caseIndex: Int,
) : (Any?) -> Any? {
    /**
     * caseIndex must match the activity's type, or the cast throws. Every index from 4 upward is
     * treated as PersonalCenterActivityNew.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? = when (caseIndex) {
        0 -> { val a = activity as InformationProtectionActivity; InformationProtectionInitObserver.handle(a, p0 as Bundle) }
        1 -> { val a = activity as ConnectUsActivity
    // No dialog is offered while an export is running.
    if (!a.isExporting) {
        TipTitleDialog(a.getString(R.string.str100000000000007), a.getString(R.string.str120000000000107), a.getString(R.string.str100000000000040), a.getString(R.string.str100000000000037)).apply {
            cancelListener = ShareLogConfirmListener(this, a)
            // The same string serves as the dialog title and as its fragment tag.
            show(a.supportFragmentManager, a.getString(R.string.str100000000000007))
        }
    }
    Unit }
        2 -> { val a = activity as ForgotPasswordActivity
    // Calls made while state is being restored are ignored. Otherwise the password validation and
    // error flags are cleared before the button is updated.
    if (!a.restoringState) {
        val password = p0.toString()
        a.viewModel.isPasswordValidationApplied = false
        a.viewModel.isPasswordInputError = false
        a.viewModel.passwordTipResId = 0
        a.getSubBinding().run { inputPassword.setInputState(0); a.updateResetButton(inputUser.getText().toString(), password, inputCode.getText().toString()) }
    }
    Unit }
        3 -> { val a = activity as LoginActivity
    a.viewModel.verificationCodeTipVisible = false
    a.viewModel.verificationCodeTipResId = 0
    a.clearError()
    Unit }
        else -> { val a = activity as PersonalCenterActivityNew
    // p0 must be the route's extras Bundle, or the cast throws.
    val builder = p0 as Bundle
    builder.putString("pageType", a.getString(R.string.str100000000000137))
    Unit }
    }
}
