package com.ixleto.iot.appsdk.mqtt.client

/** Receives the text of each message that arrives on a subscribed topic. */
fun interface OnMqttMessageListener {
    fun onMessageArrived(topic: String, data: String)
}
