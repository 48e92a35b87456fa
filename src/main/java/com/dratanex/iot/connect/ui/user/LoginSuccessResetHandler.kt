package com.dratanex.iot.connect.ui.user

import android.app.Activity
import e.a_2
import e.b_2

class LoginSuccessResetHandler(val activity: LoginActivity) : b_2 {
    override fun onActivityResult(result: Any) {
        val result = result as a_2
        // Only a RESULT_OK result resets the form; any other result leaves the input untouched.
        if (result.a == Activity.RESULT_OK) {
            activity.binding.accountInput.text = null
            activity.binding.passwordInput.text = null
            activity.binding.codeInput.text = null
            // Runs after the three fields are cleared so the recomputed state sees empty input;
            // refreshInputViews comes last so the views show the reset state.
            activity.onInputChanged()
            activity.resetInputErrors()
            activity.inputState().setVerificationCodeTipVisible(false)
            activity.inputState().setVerificationCodeTipResId(0)
            activity.refreshInputViews()
        }
    }
}
