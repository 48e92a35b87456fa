/*
 * Action names used as the final topic segment, optionally suffixed with _reply.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

object UgMqttSubDeviceTopicAction {
    const val LOGIN = "login"
    const val LOGOUT = "logout"
}
