/*
 * Runs one single-argument callback, chosen by caseIndex, after casting the stored activity to the
 * owning screen; a wrong activity or argument type throws ClassCastException. Case 0 hands a
 * Bundle to InformationProtectionInitObserver and returns its result, and the other cases return
 * Unit. Case 1 asks for confirmation before sharing logs, cases 2 and 3 reset tip and error state
 * when input changes, and the last case adds a page type to a route Bundle.
 */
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
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? = when (caseIndex) {
        0 -> { val screen = activity as InformationProtectionActivity; InformationProtectionInitObserver.handle(screen, value as Bundle) }
        1 -> { val screen = activity as ConnectUsActivity
    // While an export is running the call does nothing, so no second confirmation dialog appears.
    if (!screen.isExporting) {
        TipTitleDialog(screen.getString(R.string.str100000000000007), screen.getString(R.string.str120000000000107), screen.getString(R.string.str100000000000040), screen.getString(R.string.str100000000000037)).apply {
            cancelListener = ShareLogConfirmListener(this, screen)
            // The same string serves as the dialog title and as its fragment tag.
            show(screen.supportFragmentManager, screen.getString(R.string.str100000000000007))
        }
    }
    Unit }
        2 -> { val screen = activity as ForgotPasswordActivity
    // Skipped while state is being restored, so restored field text does not clear validation
    // flags or recompute the button.
    if (!screen.restoringState) {
        // toString on a null value yields the text "null", which would then be used as the
        // password.
        val password = value.toString()
        screen.viewModel.isPasswordValidationApplied = false
        screen.viewModel.isPasswordInputError = false
        screen.viewModel.passwordTipResId = 0
        // The reset button is recomputed from the new password plus the current user and code
        // field texts.
        screen.getSubBinding().run { inputPassword.setInputState(0); screen.updateResetButton(inputUser.getText().toString(), password, inputCode.getText().toString()) }
    }
    Unit }
        3 -> { val screen = activity as LoginActivity
    // The value is ignored; any call clears the code tip and the error state.
    screen.viewModel.verificationCodeTipVisible = false
    screen.viewModel.verificationCodeTipResId = 0
    screen.clearError()
    Unit }
        else -> { val screen = activity as PersonalCenterActivityNew
    // value must be the route's extras Bundle, or the cast throws.
    val extras = value as Bundle
    extras.putString("pageType", screen.getString(R.string.str100000000000137))
    Unit }
    }
}
