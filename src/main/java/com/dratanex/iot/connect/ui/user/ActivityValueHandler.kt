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
    /**
     * caseIndex must match the activity's type. Every index from 3 upward is the nickname handler.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? = when (caseIndex) {
        0 -> { val a = activity as LanguageSetActivity
    // p0 must be an Int. The position is stored first so that updateSelection reads the new value.
    a.viewModel.position = p0 as Int
    a.updateSelection()
    a.setEnvInfo()
    Unit }
        1 -> { val a = activity as AccountMergeWebActivity
    val error = p0 as JsErrorReporter.JsError
    a.loadStateController.showSceneError(
        WebViewErrorHelper.ErrorScene.CLIENT_ERROR,
        error.retryUrl,
    )
    Unit }
        2 -> { val a = activity as ForgotPasswordActivity
    // Calls made while state is being restored are ignored, so a restore does not reset the tip.
    if (!a.restoringState) {
        a.viewModel.isVerificationCodeTipVisible = false
        a.viewModel.verificationCodeTipResId = 0
        a.showVerificationCodeTip()
        a.getSubBinding().run { a.updateResetButton(inputUser.getText().toString(), inputPassword.getText().toString(), p0.toString()) }
    }
    Unit }
        else -> { val a = activity as PersonalCenterActivityNew
    val nickName = p0 as String
    // A blank name is dropped, so no update is sent and pendingNickName keeps its old value.
    if (nickName.isNotBlank()) {
        a.viewModel.updateUserInfo(nickName, "")
        a.pendingNickName = nickName
    }
    Unit }
    }
}
