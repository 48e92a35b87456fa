package com.dratanex.device.ble

import android.os.Handler
import com.jmesh.blebase.exception.BleException

/** Result of an MTU request. [handler] carries its timeout (message 97). */
abstract class MtuCallback {
    var key: String? = null
    var handler: Handler? = null

    abstract fun onMtuChanged(mtu: Int)

    abstract fun onFailure(exception: BleException)
}
