// Stand-in for a UgIoT cloud device (not rebuilt): an Eclipse Paho client on the broker that
// answers the /sys/{pk}/{dn}/thing/service/... requests the client stand-in sends. A property set
// is stored, answered with code 200 and posted back as a property event; a known service is
// answered with code 200 and {"done":true}, an unknown one with code 404.
package com.dratanex.ugmqtt.app

import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class UgIotDeviceStandIn(
    serverUri: String,
    private val productKey: String,
    private val deviceName: String,
    private val services: Set<String> = setOf("Reboot"),
) : AutoCloseable {
    val properties = ConcurrentHashMap<String, Any>()
    val calls = mutableListOf<String>()
    private val base = "/sys/$productKey/$deviceName/thing"
    private val client = MqttClient(serverUri, "device-$productKey-$deviceName", MemoryPersistence())

    init {
        client.connect(MqttConnectOptions().apply { isCleanSession = true; isAutomaticReconnect = true })
        client.subscribe("$base/service/#", 1) { topic, message ->
            if (topic.endsWith("_reply")) return@subscribe
            val request = JSONObject(String(message.payload))
            val id = request.optString("id")
            val service = topic.removePrefix("$base/service/")
            if (service == "property/set") {
                val params = request.optJSONObject("params") ?: JSONObject()
                params.keys().forEach { properties[it] = params.get(it) }
                reply(topic, id, 200, JSONObject())
                post("property", JSONObject().put("id", "p$id").put("params", params))
            } else {
                synchronized(calls) { calls += service }
                if (service in services) reply(topic, id, 200, JSONObject().put("done", true))
                else reply(topic, id, 404, JSONObject())
            }
        }
    }

    fun post(identifier: String, body: JSONObject) {
        client.publish("$base/event/$identifier/post", body.toString().toByteArray(), 1, false)
    }

    private fun reply(topic: String, id: String, code: Int, data: JSONObject) {
        val body = JSONObject().put("id", id).put("code", code).put("data", data)
        client.publish("${topic}_reply", body.toString().toByteArray(), 1, false)
    }

    override fun close() {
        runCatching { client.disconnectForcibly(500) }
        runCatching { client.close() }
    }
}
