/*
 * Routes input callbacks from three screens, chosen by kind. Kind 0 gates the cancel-account
 * button on the typed text, kind 1 tells LoginActivity its input changed, and any other kind
 * uploads a picked image Uri as the new avatar.
 */
package com.dratanex.iot.connect.ui.user

import android.net.Uri
import com.dratanex.iot.connect.base.BaseActivity
import app.ui.binding.CancelAccountBinding
import kotlin.jvm.functions.Function1
import logging.AppLogger

class ActivityInputCallback2(val activity: BaseActivity, val kind: Int) :
    Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val binding = (activity as CancelWithdrawActivity).getSubBinding()
                // A null value becomes the text "null" with length 4, so the button stays
                // disabled. It is enabled only for exactly six characters.
                binding.btnCancelAccount.setEnabled((value as CharSequence?).toString().length == 6)
            }
            1 -> {
                AppLogger.log("aaa", "ssssssssssssss")
                (activity as LoginActivity).onInputChanged()
            }
            else -> {
                val personalCenter = activity as PersonalCenterActivityNew
                val uri = value as Uri
                val path = uri.getPath()
                // A Uri without a path sends an empty string to the upload.
                personalCenter.viewModel.uploadAndUpdateAvatar(path ?: "")
                Unit
            }
        }
    }
}
