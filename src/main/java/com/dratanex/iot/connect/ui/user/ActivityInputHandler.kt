/*
 * Handles input callbacks for three screens, with the selector deciding both the screen and the
 * expected argument type. Selector 0 takes text changes in the change-password confirm field, 1
 * takes script errors from the feedback web view, and any other selector takes account text
 * changes on the forgot-password form. The two text branches reset their field's input state, then
 * pass the current text of every related field to the activity, so its check sees the whole form.
 * Every branch returns Unit.
 */
package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.bridge.JsErrorReporter
import com.dratanex.iot.connect.bridge.WebViewErrorHelper
import app.ui.binding.ChangePasswordBinding
import app.ui.binding.ForgotPasswordBinding

class ActivityInputHandler(@JvmField val activity: BaseActivity, @JvmField val selector: Int) :
    (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (selector) {
            0 -> {
                val changePasswordActivity = activity as ChangePasswordActivity
                // A null sequence becomes the string "null" when converted below, because toString
                // is called on a nullable value.
                val sequence = p1 as CharSequence?
                (changePasswordActivity.binding as ChangePasswordBinding).confirmPasswordLayout.setInputState(0)
                changePasswordActivity.onPasswordInputChanged(
                    (changePasswordActivity.binding as ChangePasswordBinding).passwordEditText.text.toString(),
                    sequence.toString()
                )
                Unit
            }
            1 -> {
                val feedbackActivity = activity as FeedbackWebViewActivity
                val error = p1 as JsErrorReporter.JsError
                // The script error's description is shown in the client-error scene of the page's
                // load-state view.
                feedbackActivity.loadStateController.showError(
                    WebViewErrorHelper.ErrorScene.CLIENT_ERROR,
                    error.description
                )
                Unit
            }
            else -> {
                val forgotPasswordActivity = activity as ForgotPasswordActivity
                val sequence = p1 as CharSequence?
                if (forgotPasswordActivity.suppressInputCallback) {
                    Unit
                } else {
                    val account = sequence.toString()
                    // Clearing the earlier validation result keeps a stale account error or tip
                    // from staying on the edited text.
                    forgotPasswordActivity.formState.accountValidationApplied = false
                    forgotPasswordActivity.formState.accountInputError = false
                    forgotPasswordActivity.formState.accountTipResId = 0
                    (forgotPasswordActivity.binding as ForgotPasswordBinding).accountInputLayout.setInputState(0)
                    forgotPasswordActivity.onInputChanged(
                        account,
                        (forgotPasswordActivity.binding as ForgotPasswordBinding).codeEditText.text.toString(),
                        (forgotPasswordActivity.binding as ForgotPasswordBinding).passwordEditText.text.toString()
                    )
                    Unit
                }
            }
        }
    }
}
