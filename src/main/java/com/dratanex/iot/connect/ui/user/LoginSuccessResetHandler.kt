/*
 * On a RESULT_OK result, clears the account, password and code fields, then resets the error, tip
 * and view state of LoginActivity. Other results are ignored.
 */
package com.dratanex.iot.connect.ui.user

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class LoginSuccessResetHandler(val activity: LoginActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            activity.binding.accountInput.text = null
            activity.binding.passwordInput.text = null
            activity.binding.verificationCodeInput.text = null
            // Runs after the three fields are cleared, so it sees empty input.
            activity.onInputChanged()
            activity.resetInputErrors()
            // The tip flag and resource id are reset before refreshInputViews, so the refresh
            // draws the cleared state.
            activity.viewModel.verificationCodeTipVisible = false
            activity.viewModel.verificationCodeTipResId = 0
            activity.refreshInputViews()
        }
    }
}
