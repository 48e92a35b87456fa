/*
 * Runs one single-argument callback, chosen by caseIndex, after casting the stored activity; a
 * wrong activity or argument type throws ClassCastException. Case 0 sets forceMerge whatever the
 * argument is. Cases 1 and 2 react to text input. The last case shows a client error scene for a
 * JsError. Every case returns Unit.
 */
package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.bridge.JsErrorReporter
import com.dratanex.iot.connect.bridge.WebViewErrorHelper

/** Single-argument callbacks of several activities, selected by [caseIndex]. */
class ActivityValueCallback(
    val activity: BaseActivity,
    val caseIndex: Int,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? = when (caseIndex) {
        0 -> { val a = activity as AccountMergeWebActivity; a.forceMerge = true; Unit }
        1 -> { val a = activity as ChangePasswordActivity
    // p0 is the new password text, passed to setSubmitEnabled together with the confirm field's
    // text.
    a.binding.run { passwordInput.setInputState(0); a.setSubmitEnabled(p0.toString(), confirmPasswordInput.text.toString()) }
    Unit }
        2 -> { val a = activity as RegisterActivity
    if (!a.restoringState) {
        a.viewModel.verificationCodeTipVisible = false
        a.viewModel.verificationCodeTipResId = 0
        a.resetErrorState()
        // On each change outside state restore, registration is submitted with the account, the
        // password and p0 as the code.
        a.binding.run { a.submitRegister(accountInput.text.toString(), passwordInput.text.toString(), p0.toString()) }
    }
    Unit }
        else -> { val a = activity as UserWebViewActivity
    // Any argument that is not a JsError makes this cast throw.
    val error = p0 as JsErrorReporter.JsError
    a.loadStateController.showSceneError(
        WebViewErrorHelper.ErrorScene.CLIENT_ERROR,
        error.retryUrl,
    )
    Unit }
    }
}
