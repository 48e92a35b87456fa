/*
 * Route-parameter callback that puts the device MAC under extra_device_mac only when the MAC is
 * non-null; both kinds behave identically, and a null MAC adds nothing.
 */
package com.dratanex.iot.connect.ui.dev

import navigation.MessageDispatcher

class DeviceMacNavigationFunction(
    private val mac: String?,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            value as MessageDispatcher.RouteParams
            mac?.let { value.putParams("extra_device_mac", it) }
            Unit
        }
        else -> {
            value as MessageDispatcher.RouteParams
            mac?.let { value.putParams("extra_device_mac", it) }
            Unit
        }
    }
}
