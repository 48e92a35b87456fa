package routes

import app.ui.base.Typed

/** Routes the Device tab opens (written from DevicesFragment's calls). */
object Route {
    /** Adding a device: the product list of ScanDeviceActivity. */
    object AddDevice : Typed {
        override val path: String = "/device/add"
    }

    /** A picked product's pairing guide and device scan: ScanTargetDevActivity (extra "localDeviceName"). */
    object Guide : Typed {
        override val path: String = "/device/guide"
    }
}
