package com.dratanex.iot.connect.ui.dialog

import androidx.activity.p_2
import androidx.fragment.app.c0_2
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dev.MqttSetPropertyOrConnectAction
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity
import com.dratanex.uikit.dialog.DialogSlotBase
import com.dratanex.uikit.dialog.UCustomDialog
import com.dratanex.uikit.dialog.ViewTransformAction
import app.lambda.DispatchFunction

/**
 * PB610连接帮助
 *
 */
class PB610ConnectionHelpDialog : UCustomDialog() {

    companion object {
        fun show(
            dialog: PB610ConnectionHelpDialog,
            fragmentManager: c0_2,
            activity: PB610DetailActivity,
        ) {
            // Callbacks are set on the slot before it is handed to the view listener and to
            // showDialog, so both see them.
            val slot = DialogSlotBase().apply {
                binding = DispatchFunction(dialog, 13)
                onConfirm = p_2(dialog, 15)
            }
            // Set before showing, so the binder is in place when the dialog's view is created.
            dialog.viewCreatedListener =
                ViewTransformAction(ConnectionHelpBinder, slot)

            // This tag is the key the fragment manager uses to find the dialog.
            dialog.showDialog(fragmentManager, "PB610ConnectionHelpDialog", activity, slot)
        }
    }

    var helpContent: MqttSetPropertyOrConnectAction? = null

    /**
     * The width is fixed to the dp_600 dimension, whatever the screen width.
     */
    override fun getDialogWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.dp_600)
    }
}
