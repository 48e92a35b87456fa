package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dialog.EnvDialogController

/** No-argument providers and actions of [RegisterActivity], selected by [caseIndex]. */
class ActivityLazyProvider(
    val activity: RegisterActivity,
    val caseIndex: Int,
) : () -> Any? {
    /**
     * Index 0 builds a new controller on every call. Index 1 shows the agreement
     * dialog. Any other index opens UserWebViewActivity and returns
     * Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (caseIndex) {
        0 -> EnvDialogController(activity, activity.envViewModelLazy.value, activity::useLocalCountryName)
        1 -> activity.showAgreementDialog()
        else -> { UserWebViewActivity.Launcher.launch(activity, 2, activity.selectedCountryId, activity.getString(R.string.str100000000000155)); Unit }
    }
}
