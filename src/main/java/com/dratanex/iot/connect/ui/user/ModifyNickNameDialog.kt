package com.dratanex.iot.connect.ui.user

import androidx.fragment.app.FragmentActivity
import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.DialogSlotBase
import com.dratanex.uikit.dialog.UInputDialog

/**
 * The personal center's nickname editor: the uikit input dialog holding the current name, 2 to 30
 * characters (as the tree's nickname dialog glue builds it); confirm hands the trimmed name to
 * [updateNickNameListener].
 */
class ModifyNickNameDialog(private val nickName: String, private val activity: FragmentActivity) {
    var updateNickNameListener: ((String?) -> Unit)? = null

    fun show() {
        val dialog = UInputDialog.Factory2.create(
            title = activity.getString(R.string.str120000000000010),
            text = nickName,
            hint = activity.getString(R.string.str120000000000011),
            errorText = activity.getString(R.string.str120000000000101, activity.getString(R.string.str100000000000151), 2, 30),
            lengthRange = 2..30,
            message = activity.getString(R.string.str100000000000040),
        )
        dialog.showInternal(activity.supportFragmentManager, "UInputDialog", activity,
            DialogSlotBase<Any>().apply { onConfirm = { updateNickNameListener?.invoke(dialog.inputText) } })
    }
}
