package routes

import app.ui.base.Typed

/** Routes the Device tab opens (written from DevicesFragment's calls). */
object Route {
    /** Adding a device: the product list of ScanDeviceActivity. */
    object AddDevice : Typed {
        override val path: String = "/device/add"
    }
}
