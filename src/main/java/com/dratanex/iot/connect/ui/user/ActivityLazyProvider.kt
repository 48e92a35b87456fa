package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dialog.EnvDialogController
import kotlin.Function0

/** No-argument providers and actions of [RegisterActivity], selected by [caseIndex]. */
class ActivityLazyProvider(
    val activity: RegisterActivity,
    val caseIndex: Int,
) : Function0 {
    /**
     * Index 0 builds a new controller on every call. Index 1 returns what
     * ShowAgreementDialogTask.show returns. Any other index opens UserWebViewActivity and returns
     * Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (caseIndex) {
        0 -> EnvDialogController(activity, activity.envViewModelLazy.value, RegisterEnvDialogCallback(activity))
        1 -> ShowAgreementDialogTask.show(activity)
        else -> { val a = activity; UserWebViewActivity.Launcher.launch(a, 2, a.account, a.getString(R.string.str100000000000155)); Unit }
    }
}
