package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.utils.ErrorCodeMapper

/** Shows the message for the "errorCode" extra that [LoginActivity] was started with, if any. */
class LoginErrorRunnable(
    val activity: LoginActivity,
) : Runnable {
    override fun run() {
        // A missing extra reads as 0. Any code that maps to resource 0 shows nothing.
        val code = activity.intent.getIntExtra("errorCode", 0)
        val resId = ErrorCodeMapper.toStringRes(code)
        if (resId != 0) {
            activity.showToast(activity.getString(resId))
        }
    }
}
