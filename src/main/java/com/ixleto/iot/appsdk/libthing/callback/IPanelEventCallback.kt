/*
 * Listener for device events, given the iotId, event type and an untyped payload.
 */
package com.ixleto.iot.appsdk.libthing.callback

interface IPanelEventCallback {
    fun onNotify(iotId: String, eventType: SubscribeEventTypeEnum, data: Any?)
}
