/*
 * Handles the result of a screen launched from registration: any result code other than RESULT_OK
 * navigates to the main route and closes registration, and RESULT_OK leaves it open.
 */
package com.dratanex.iot.connect.ui.user

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import navigation.navigate
import app.route.CommonRoute

/** Leaves registration when the launched screen did not return [Activity.RESULT_OK]. */
class RegisterResultCallback(
    val activity: RegisterActivity,
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) {
            // The main route is started before finish, while this activity still exists.
            CommonRoute.Main.navigate()
            activity.finish()
        }
    }
}
