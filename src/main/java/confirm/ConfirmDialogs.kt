package confirm

import androidx.fragment.app.FragmentActivity
import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.CommonDialogFragment

/** The pairing-invalid dialog of a device. */
object ConfirmDialogs {
    private const val TAG = "PairingInvalidDialog"

    /** Shows the dialog for [mac] once; false when it is showing already or the activity is going. */
    fun show(activity: FragmentActivity, mac: String, onPrimaryClick: () -> Unit, primaryText: String): Boolean {
        if (activity.isFinishing || activity.isDestroyed) return false
        val fm = activity.supportFragmentManager
        if (fm.findFragmentByTag(TAG) != null || fm.isStateSaved) return false
        CommonDialogFragment.create(
            titleRes = R.string.setup_fail_pairing_invalid,
            content = mac,
            primaryText = primaryText,
            cancelable = false,
        ).show(fm, TAG) {
            onConfirm = { onPrimaryClick() }
        }
        return true
    }
}
