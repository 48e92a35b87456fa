package com.dratanex.iot.connect.ui.user

import com.dratanex.uikit.widget.UTermsView

/**
 * Login action of the terms view: hides the keyboard, validates the input and logs in when the
 * agreement is accepted, otherwise shows the terms error.
 */
class LoginTermsCallback(val activity: LoginActivity) : (UTermsView, Boolean) -> Unit {
    override fun invoke(termsView: UTermsView, termsChecked: Boolean) {
        // The keyboard is hidden before validation, so it closes even when the input is invalid.
        activity.currentFocus?.let { with(activity) { it.hideSoftKeyboard() } }
        // The input is validated first. The terms error appears only when the input is valid but
        // the agreement is not accepted.
        if (activity.validateInput(true)) {
            if (activity.viewModel.isAgree) {
                activity.viewModel.loginByMobileOrEmail(
                    activity.account,
                    activity.viewModel.passwordVerify,
                    activity.binding.accountInput.text.toString(),
                    activity.binding.passwordInput.text.toString(),
                    activity.binding.verificationCodeInput.text.toString().trim(),
                    0,
                )
            } else {
                activity.showTermsError(1)
            }
        }
    }
}
