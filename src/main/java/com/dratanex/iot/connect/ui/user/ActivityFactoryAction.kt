/*
 * Builds objects or runs one-off actions for several screens, chosen by caseIndex after casting
 * the stored activity; a wrong activity type throws ClassCastException. Cases 0 and 1 create a new
 * JsBridge or FeedbackImageCache on each call, and the last case returns the web screen's
 * selectedUrl. Case 2 opens the nickname input dialog, wires confirm and cancel to other indexed
 * handlers, and returns Unit.
 */
package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.ui.user.feedback.FeedbackImageCache
import com.dratanex.rnmodule.communication.SwitchInvoker
import com.dratanex.uikit.dialog.DialogAction
import com.dratanex.uikit.dialog.DialogTextSlot
import com.dratanex.uikit.dialog.UCustomDialog
import com.dratanex.uikit.dialog.UInputDialog
import kotlin.Function0
import app.range.InputLengthRange

/** No-argument factories and actions of several activities, selected by [caseIndex]. */
class ActivityFactoryAction(
    val activity: BaseActivity,
    val caseIndex: Int,
) : Function0<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (caseIndex) {
        0 -> { val a = activity as AccountMergeWebActivity; a.JsBridge() }
        1 -> { val a = activity as FeedbackWebViewActivity; FeedbackImageCache(a) }
        2 -> { val a = activity as PersonalCenterActivityNew
    a.viewModel.uploadFiles = 2
    val title = a.getString(R.string.str120000000000010)
    val currentName = a.nickName.orEmpty()
    val placeholder = a.getString(R.string.str120000000000011)
    // The bounds 2 and 30 formatted into the hint match the ones given to InputLengthRange below,
    // so both must change together.
    val hint = a.getString(R.string.str120000000000101, a.getString(R.string.str100000000000151), 2, 30)
    val confirm = a.getString(R.string.str100000000000040)
    val dialog: UCustomDialog = UInputDialog.createInputDialog(title, currentName, placeholder, hint, InputLengthRange(2, 30, 1), confirm)
    // The entered name goes to the nickname handler of ActivityValueHandler.
    val callbacks = DialogTextSlot(SwitchInvoker(dialog, 3))
    callbacks.onConfirm = ActivityValueHandler(a, 3)
    // The cancel action receives the same callbacks object that it is assigned to.
    callbacks.onCancel = DialogAction(callbacks, 1)
    // "UInputDialog" is the fragment tag under which the dialog is added to the support
    // FragmentManager.
    dialog.showDialog(a.supportFragmentManager, "UInputDialog", a, callbacks)
    Unit }
        else -> { val a = activity as UserWebViewActivity; a.selectedUrl }
    }
}
