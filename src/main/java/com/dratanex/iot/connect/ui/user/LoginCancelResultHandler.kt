/*
 * Calls onActivityResultCanceled on LoginActivity whenever the returned result's a field differs
 * from RESULT_OK.
 */
package com.dratanex.iot.connect.ui.user

import android.app.Activity
import e.a_2
import e.b_2

class LoginCancelResultHandler(val activity: LoginActivity) : b_2 {
    override fun onActivityResult(result: Any) {
        val result = result as a_2
        if (result.a != Activity.RESULT_OK) {
            activity.onActivityResultCanceled()
        }
    }
}
