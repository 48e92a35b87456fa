package com.dratanex.device.ble

import android.os.Handler
import com.jmesh.blebase.exception.BleException

/** Result of a characteristic write ([key] is the characteristic's UUID). */
abstract class WriteCallback {
    var key: String? = null
    var handler: Handler? = null

    abstract fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray)

    abstract fun onFailure(exception: BleException)
}
