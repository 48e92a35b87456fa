package route

import app.ui.base.Typed

/** Routes of the device pages. */
object DeviceRoute {
    /** PB610DetailActivity (extra "extra_device_mac", as PB610DetailActivity.start puts it). */
    object PB610Detail : Typed {
        override val path: String = "/device/pb610/detail"
    }

    /** PB610BatteryInfoActivity (extra "extra_device_mac"). */
    object PowerInfo : Typed {
        override val path: String = "/device/pb610/power_info"
    }

    /** The PB610 pages the detail screen opens that are not in the build yet (no activity registered). */
    object FirmwareUpgrade : Typed {
        // The detail screen's top-bar icon opens PB610SettingsActivity here (extra "extra_device_mac"):
        // no firmware-upgrade page exists in the tree, and the settings page holds the rename.
        override val path: String = "/device/pb610/firmware_upgrade"
    }

    /** PB610ChargeModeActivity (extra "extra_device_mac"). */
    object ChargingMode : Typed {
        override val path: String = "/device/pb610/charging_mode"
    }

    /** PB610ScreenSettingsActivity (extra "extra_device_mac"; the screen uses the manager's current device). */
    object ScreenSetting : Typed {
        override val path: String = "/device/pb610/screen_setting"
    }

    /** PB610LogRecordActivity (extras "extra_device_mac", "extra_current_exception_ids"). */
    object ExceptionList : Typed {
        override val path: String = "/device/pb610/exception_list"
    }
}
