package pairing

/** A screen that can tell the user a device's pairing is no longer valid. */
interface PairingDialogHost {
    fun showPairingInvalidDialog(mac: String)
}
