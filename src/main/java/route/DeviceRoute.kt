package route

import app.ui.base.Typed

/** Routes of the device pages. */
object DeviceRoute {
    /** PB610DetailActivity (extra "deviceMac", as PB610DetailActivity.start puts it). */
    object PB610Detail : Typed {
        override val path: String = "/device/pb610/detail"
    }
}
