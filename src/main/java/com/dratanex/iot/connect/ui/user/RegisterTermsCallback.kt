package com.dratanex.iot.connect.ui.user

import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.uikit.widget.UTermsView
import kotlinx.coroutines.Dispatchers

/**
 * Register action of the terms view: registers when the agreement is accepted and the input is
 * valid, otherwise shows the agreement dialog.
 */
class RegisterTermsCallback(val activity: RegisterActivity) : (UTermsView, Boolean) -> Unit {
    override fun invoke(termsView: UTermsView, termsChecked: Boolean) {
        // Unlike login, the agreement is checked before the input. Without it, the dialog is shown
        // and no validation errors appear.
        if (activity.viewModel.isAgree) {
            if (activity.validateInput(true)) {
                // The password is trimmed before registering.
                activity.viewModel.registerMobileEmail(
                    activity.account,
                    activity.binding.accountInput.text.toString().trim(),
                    activity.binding.verificationCodeInput.text.toString().trim(),
                    activity.binding.passwordInput.text.toString().trim(),
                )
            }
        } else {
            // The dialog task runs on the main dispatcher within the activity's lifecycleScope.
            activity.lifecycleScope.launchCoroutine(Dispatchers.Main) { activity.showAgreementDialog() }
        }
    }
}
