package com.dratanex.device.ble

import android.os.Handler
import com.jmesh.blebase.exception.BleException

/**
 * Notifications of one characteristic ([key] is its UUID): whether they were switched on, then each
 * value. [handler] carries the switch-on timeout (message 17).
 */
abstract class NotifyCallback {
    var key: String? = null
    var handler: Handler? = null

    abstract fun onNotifySuccess()

    abstract fun onFailure(exception: BleException)

    abstract fun onCharacteristicChanged(data: ByteArray)
}
