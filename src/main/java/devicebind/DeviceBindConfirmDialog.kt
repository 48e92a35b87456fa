package devicebind

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.dratanex.iot.connect.R

/**
 * Tells the user that the pairing of device [deviceSn] is no longer valid and that it has to be
 * added again (PairingDialogHost). Written from its callers.
 */
fun showDeviceBindConfirmDialog(context: Context, deviceSn: String) {
    AlertDialog.Builder(context)
        .setMessage(context.getString(R.string.pairing_invalid_message, deviceSn))
        .setPositiveButton(R.string.str100000000000037, null)
        .show()
}
