/*
 * Gets a target and a session from the activity and logs both with the session's flags. It then
 * submits the session's subscribe request and logs whether that request was accepted.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.device.mqtt.core.isMqttSuccess
import com.dratanex.device.mqtt.core.mqttErrorName

/**
 * 按 Target 提交设备订阅请求，并记录当前会话的 flags。
 */
internal suspend fun subscribeDeviceMessage(activity: MQTTTestActivity) {
    // A null from either helper ends the function before anything is logged or sent here.
    val target = activity.buildTarget("设备订阅") ?: return
    val session = activity.ensureSession("设备订阅") ?: return
    val flags = session.params.flags
    activity.appendLog("【设备订阅请求】target=${target.key}, flags=$flags")
    activity.appendLog("【设备订阅 Session】${session.identity.key}")
    val request = session.subscribe()
    // A non-success rc means the request was not accepted. It is logged by error name with its
    // request id, and no submitted line follows.
    if (!request.rc.isMqttSuccess()) {
        activity.appendLog(
            "【设备订阅请求未受理】rc=${request.rc.mqttErrorName()}, requestId=${request.requestId}"
        )
        return
    }
    activity.appendLog("【设备订阅请求已提交】requestId=${request.requestId}, target=${target.key}, flags=$flags")
}
