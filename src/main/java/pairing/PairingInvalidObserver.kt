package pairing

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.AppLogger
import util.ByteArrayUtils

/**
 * Makes [host] the screen that shows the pairing-invalid dialog while it is resumed (as MainActivity
 * does in onResume/onPause); a host registered by another screen in the meantime is left in place.
 */
class PairingInvalidObserver(private val host: PairingDialogHost) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        ByteArrayUtils.pairingHost = host
        AppLogger.log("PairingInvalidDialog", "register host=${host::class.java.simpleName}")
    }

    override fun onPause(owner: LifecycleOwner) {
        if (ByteArrayUtils.pairingHost === host) {
            ByteArrayUtils.pairingHost = null
            AppLogger.log("PairingInvalidDialog", "unregister host=${host::class.java.simpleName}")
        }
    }
}
