package deviceroute

import app.ui.base.TypedBase

/** Routes of the device setup. */
sealed class SetupRoute(override val path: String) : TypedBase() {
    /** The Bluetooth device setup (BleDeviceSetupActivity). */
    object BleSetup : SetupRoute("/setup/ble")
}

/** Routes of device screens. */
sealed class ScreenRoute(override val path: String) : TypedBase() {
    /** A Bluetooth power bank's page: PB610DetailActivity (extra `extra_device_mac`). */
    object Ble : ScreenRoute("/screen/ble")
}
