/*
 * Runs one single-argument handler, chosen by caseIndex, after casting the stored activity; a
 * wrong activity or argument type throws ClassCastException. Case 0 applies a language position,
 * and case 1 shows a client error for a JsError. Case 2 refreshes the tip and button on the
 * forgot-password screen, and the last case saves a non-blank nickname. All cases return Unit.
 */
package com.dratanex.iot.connect.ui.user

import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.bridge.JsErrorReporter
import com.dratanex.iot.connect.bridge.WebViewErrorHelper

/** Single-argument handlers of several activities, selected by [caseIndex]. */
class ActivityValueHandler(
    val activity: BaseActivity,
    val caseIndex: Int,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? = when (caseIndex) {
        0 -> { val screen = activity as LanguageSetActivity
    // value must be an Int. The position is stored first so that updateSelection reads the new value.
    screen.viewModel.position = value as Int
    screen.updateSelection()
    screen.setEnvInfo()
    Unit }
        1 -> { val screen = activity as AccountMergeWebActivity
    val error = value as JsErrorReporter.JsError
    screen.loadStateController.showSceneError(
        WebViewErrorHelper.ErrorScene.CLIENT_ERROR,
        error.retryUrl,
    )
    Unit }
        2 -> { val screen = activity as ForgotPasswordActivity
    if (!screen.restoringState) {
        screen.viewModel.isVerificationCodeTipVisible = false
        screen.viewModel.verificationCodeTipResId = 0
        // The view model's tip flags are cleared first, so showVerificationCodeTip works from the
        // reset state.
        screen.showVerificationCodeTip()
        // value.toString() becomes the code text; a null value becomes the text "null".
        screen.getSubBinding().run { screen.updateResetButton(inputUser.getText().toString(), inputPassword.getText().toString(), value.toString()) }
    }
    Unit }
        else -> { val screen = activity as PersonalCenterActivityNew
    val nickName = value as String
    // A blank name such as "  " is dropped without calling updateUserInfo.
    if (nickName.isNotBlank()) {
        screen.viewModel.updateUserInfo(nickName, "")
        // pendingNickName is set only after the update request has been issued.
        screen.pendingNickName = nickName
    }
    Unit }
    }
}
