package com.dratanex.rnmodule.data

/** Keys of the maps JS passes to the device bridges (read by the parsers in ParamParsers.kt). */
object RNMapperKey {
    const val DEVICE_UNIQUE_CODE = "deviceUniqueCode"
    const val DEVICE_TYPE = "deviceType"
    const val PRODUCT_SN = "productSerialNo"
    const val MAC_ADDRESS = "macAddress"
    const val TIME_OUT = "timeout"
    const val DATA = "data"
}
