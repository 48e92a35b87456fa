/*
 * Function object that passes each device event's iotId, event type and JSON payload to the data
 * source's onDeviceEvent without changing them.
 */
package com.dratanex.care.repo.device.datasource

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum

internal class DeviceEventReference(
    private val source: RTCXDevicePropertiesDataSource
) : (String, SubscribeEventTypeEnum, JSONObject) -> Unit {

    override operator fun invoke(
        iotId: String,
        eventType: SubscribeEventTypeEnum,
        data: JSONObject
    ) {
        source.onDeviceEvent(iotId, eventType, data)
    }
}
