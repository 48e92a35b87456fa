package cancellation

import androidx.fragment.app.FragmentActivity
import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.CommonDialogFragment

/** Asks before the personal center opens the delete-account page; [onConfirm] runs on the primary button. */
object CancelAccountDialog {
    fun show(activity: FragmentActivity, onConfirm: () -> Unit) {
        CommonDialogFragment.create(
            titleRes = R.string.str100000000000137,
            contentRes = R.string.cancel_account_dialog_content,
            primaryTextRes = R.string.str100000000000040,
            secondaryTextRes = R.string.str100000000000037,
        ).show(activity.supportFragmentManager, "CancelAccountDialog") { this.onConfirm = { onConfirm() } }
    }
}
