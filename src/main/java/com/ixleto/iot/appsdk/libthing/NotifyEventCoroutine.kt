/*
 * Forwards a signaling notification to a panel event callback with this device's iotId, mapping
 * the message type to SubscribeEventTypeEnum by its name.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libthing.callback.PanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import kotlinx.coroutines.CoroutineScope

internal fun CloudPanelDevice.notifyEvent(scope: CoroutineScope, message: NotificationMessage, callback: PanelEventCallback) {
    try {
        IoTLogger.d(CloudPanelDevice.TAG, "onMessage onNotify ${message.type} $callback $scope")
        callback.onNotify(
            iotId,
            SubscribeEventTypeEnum.valueOf(message.type.name),
            message.data
        )
    } catch (e: Throwable) {
        // Any throwable is logged and not rethrown, including IllegalArgumentException from
        // valueOf when no constant matches the name and errors thrown by the callback.
        IoTLogger.e(CloudPanelDevice.TAG, "onMessage trigger onNotify error $scope", e)
    }
}
