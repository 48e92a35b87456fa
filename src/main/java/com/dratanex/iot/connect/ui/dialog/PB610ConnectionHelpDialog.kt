package com.dratanex.iot.connect.ui.dialog

import androidx.fragment.app.FragmentManager
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity
import com.dratanex.uikit.dialog.DialogSlotBase
import com.dratanex.uikit.dialog.UCustomDialog
import com.dratanex.uikit.dialog.UCustomDialog.Companion.putDialogArguments

/**
 * PB610连接帮助
 *
 */
class PB610ConnectionHelpDialog : UCustomDialog() {

    /** Runs when the dialog's positive button is tapped (the detail screen connects again). */
    var onConfirm: (() -> Unit)? = null

    /** Puts the content layout, title and button texts into the arguments (the negative button only with [showNegative]). */
    fun bindLayout(contentLayout: Int, titleRes: Int, positiveText: Int, negativeText: Int, showNegative: Boolean) {
        putDialogArguments(
            this,
            contentLayout = contentLayout,
            titleRes = titleRes,
            positiveTextRes = positiveText,
            negativeTextRes = if (showNegative) negativeText else 0,
            cancelable = true
        )
    }

    fun show(fragmentManager: FragmentManager, activity: PB610DetailActivity) {
        // Callbacks are set on the slot before it is handed to showInternal, so it sees them.
        val slot = DialogSlotBase<Any>().apply {
            onConfirm = { this@PB610ConnectionHelpDialog.onConfirm?.invoke() }
        }
        // This tag is the key the fragment manager uses to find the dialog.
        showInternal(fragmentManager, "PB610ConnectionHelpDialog", activity, slot)
    }

    /**
     * The width is fixed to the dp_600 dimension, whatever the screen width.
     */
    override fun getDialogWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.dp_600)
    }
}
