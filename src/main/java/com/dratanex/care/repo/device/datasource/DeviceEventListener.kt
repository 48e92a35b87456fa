/*
 * Adapts the three-argument device event callback into a function object that passes each event
 * straight to the owning data source.
 */
package com.dratanex.care.repo.device.datasource

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum

internal class DeviceEventListener(
    private val owner: RTCXDevicePropertiesDataSource
) : (String, SubscribeEventTypeEnum, JSONObject) -> Unit {
    override fun invoke(id: String, event: SubscribeEventTypeEnum, data: JSONObject) {
        owner.onDeviceEvent(id, event, data)
    }
}
