// Stand-in for the native UgIoT MQTT client (libugmqttsdk_jni, not available) behind
// com/dratanex/ugmqtt/app/UgMqttAppClient.java: the same static API, done with Eclipse Paho
// against the broker in UgMqttAppConfig.serverUri (user name = userId, password = access token).
// Device requests use the /sys topic layout the app code names:
//   property set  -> /sys/{pk}/{dn}/thing/service/property/set   reply on .../set_reply
//   service call  -> /sys/{pk}/{dn}/thing/service/{identifier}     reply on ..._reply
//   device events <- /sys/{pk}/{dn}/thing/event/{identifier}/post
// with {"id":"<requestId>","params":...} requests and {"id","code","data"} replies (code 200 = ok).
// Results and messages come back on the registered callbacks, as the native client does.
package com.dratanex.ugmqtt.app

import android.content.Context
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object UgMqttAppClient {
    private const val EC_NOT_INIT = UgMqttAppConstants.EC_NOT_INIT
    private const val EC_PARAM = UgMqttAppConstants.EC_PARAM_NOT_ENOUGH
    private const val EC_DISCONNECTED = UgMqttAppConstants.EC_MQTT_DISCONNECTED

    @Volatile private var config: UgMqttAppConfig? = null
    @Volatile private var appCallback: UgMqttAppCallback? = null
    @Volatile private var rtcCallback: UgMqttRtcCallback? = null
    @Volatile private var client: MqttClient? = null
    private val ids = AtomicInteger(1)
    private val pending = ConcurrentHashMap<String, Pair<Int, UgMqttAppDeviceTarget>>()
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "ugmqtt-standin").apply { isDaemon = true } }

    @JvmStatic
    fun init(context: Context?, config: UgMqttAppConfig?, callback: UgMqttAppCallback?): Int {
        if (config == null || config.serverUri.isNullOrBlank() || callback == null) return EC_PARAM
        this.config = config
        appCallback = callback
        return 0
    }

    @JvmStatic
    fun registerRtcCallback(callback: UgMqttRtcCallback?): Int { rtcCallback = callback; return 0 }

    @JvmStatic
    fun unregisterRtcCallback(): Int { rtcCallback = null; return 0 }

    @JvmStatic
    fun unInit(context: Context?): Int {
        disconnect()
        config = null
        appCallback = null
        return 0
    }

    @JvmStatic
    fun connect(): Int {
        val cfg = config ?: return EC_NOT_INIT
        status(UgMqttAppConstants.CONNECT_CONNECTING, 0)
        worker.execute {
            try {
                val c = MqttClient(cfg.serverUri, cfg.clientId ?: generateClientId(), MemoryPersistence())
                c.setCallback(object : MqttCallbackExtended {
                    override fun connectComplete(reconnect: Boolean, serverURI: String?) =
                        status(UgMqttAppConstants.CONNECT_CONNECTED, 0)
                    override fun connectionLost(cause: Throwable?) {
                        status(UgMqttAppConstants.CONNECT_RECONNECTING, 0)
                        appCallback?.onException(0, UgMqttAppConstants.EXCEPTION_MQTT_DISCONNECTED, cause?.message, null)
                    }
                    override fun messageArrived(topic: String, message: MqttMessage) = arrived(topic, message.payload)
                    override fun deliveryComplete(token: IMqttDeliveryToken?) {}
                })
                c.connect(MqttConnectOptions().apply {
                    isCleanSession = true
                    isAutomaticReconnect = cfg.reconnectMode != UgMqttAppConfig.RECONNECT_DISABLED
                    keepAliveInterval = if (cfg.heartbeatInterval > 0) cfg.heartbeatInterval else 30
                    cfg.userId?.let { userName = it }
                    cfg.accessToken?.let { password = it.toCharArray() }
                })
                client = c
            } catch (e: Exception) {
                val authFailed = (e as? org.eclipse.paho.client.mqttv3.MqttException)?.reasonCode?.let { it == 4 || it == 5 } == true
                appCallback?.onException(0, if (authFailed) UgMqttAppConstants.EXCEPTION_MQTT_AUTH_FAILED
                    else UgMqttAppConstants.EXCEPTION_MQTT_TCP_CONNECT_FAILED, e.message, null)
                status(UgMqttAppConstants.CONNECT_DISCONNECTED, -1)
            }
        }
        return 0
    }

    @JvmStatic
    fun disconnect(): Int {
        val c = client ?: return 0
        client = null
        runCatching { if (c.isConnected) c.disconnect(1000) }
        runCatching { c.close() }
        status(UgMqttAppConstants.CONNECT_DISCONNECTED, 0)
        return 0
    }

    /**
     * Only the stored config changes here; a live connection keeps the password it connected with
     * until connect() runs again.
     */
    @JvmStatic
    fun updateAccessToken(tokenV2: String?): Int {
        val cfg = config ?: return EC_NOT_INIT
        if (tokenV2.isNullOrBlank()) return EC_PARAM
        cfg.accessToken = tokenV2
        return 0
    }

    @JvmStatic
    fun getVersion(): String = "standin-paho-1.2.5"

    /**
     * The available flag is ignored: this stub returns EC_NOT_INIT before init and 0 after, and
     * never reconnects or pauses because of it.
     */
    @JvmStatic
    fun notifyNetworkAvailable(available: Boolean): Int = if (config == null) EC_NOT_INIT else 0

    @JvmStatic
    fun generateClientId(): String = "android-" + UUID.randomUUID().toString().replace("-", "")

    /**
     * idleTimeoutSecond is ignored, so no request times out here. A device that never replies
     * leaves its id in pending, and no result callback comes.
     */
    @JvmStatic
    fun setProperty(target: UgMqttAppDeviceTarget, name: String, idleTimeoutSecond: Int): UgMqttAppRequest =
        request(target, "property/set", name)

    /**
     * idleTimeoutSecond is ignored here too. A null params string is sent as {}.
     */
    @JvmStatic
    fun callService(target: UgMqttAppDeviceTarget, serviceId: String, params: String?, idleTimeoutSecond: Int): UgMqttAppRequest =
        request(target, serviceId, params ?: "{}")

    @JvmStatic
    fun subscribeDevice(target: UgMqttAppDeviceTarget, flags: Int): UgMqttAppRequest = deviceSubscription(target, flags, true)

    @JvmStatic
    fun unsubscribeDevice(target: UgMqttAppDeviceTarget, flags: Int): UgMqttAppRequest = deviceSubscription(target, flags, false)

    @JvmStatic
    fun rtcPublish(topic: String, message: String?): UgMqttAppRequest = rtcPublish(topic, message?.toByteArray())

    @JvmStatic
    fun rtcPublish(topic: String, message: ByteArray?): UgMqttAppRequest {
        val c = client ?: return UgMqttAppRequest(EC_DISCONNECTED, 0)
        val id = ids.getAndIncrement()
        worker.execute {
            val code = runCatching { c.publish(topic, message ?: ByteArray(0), 1, false) }.fold({ 0 }, { -1 })
            rtcCallback?.onRtcPublishResult(id, code, topic)
        }
        return UgMqttAppRequest(0, id)
    }

    @JvmStatic
    fun rtcSubscribe(topic: String): UgMqttAppRequest {
        val c = client ?: return UgMqttAppRequest(EC_DISCONNECTED, 0)
        val id = ids.getAndIncrement()
        worker.execute {
            val code = runCatching { c.subscribe(topic, 1) }.fold({ 0 }, { -1 })
            rtcCallback?.onRtcSubscribeResult(id, code, topic)
        }
        return UgMqttAppRequest(0, id)
    }

    @JvmStatic
    fun rtcUnsubscribe(topic: String): UgMqttAppRequest {
        val c = client ?: return UgMqttAppRequest(EC_DISCONNECTED, 0)
        val id = ids.getAndIncrement()
        worker.execute {
            val code = runCatching { c.unsubscribe(topic) }.fold({ 0 }, { -1 })
            rtcCallback?.onRtcUnsubscribeResult(id, code, topic)
        }
        return UgMqttAppRequest(0, id)
    }

    private fun status(status: Int, code: Int) {
        appCallback?.onConnectStatus(status, code)
        rtcCallback?.onConnectStatus(status, code)
    }

    private fun request(target: UgMqttAppDeviceTarget, service: String, params: String): UgMqttAppRequest {
        val c = client ?: return UgMqttAppRequest(EC_DISCONNECTED, 0)
        val id = ids.getAndIncrement()
        pending[id.toString()] = id to target
        val body = JSONObject().put("id", id.toString()).put("params", JSONObject(params)).toString()
        worker.execute {
            runCatching { c.publish("/sys/${target.productKey}/${target.deviceName}/thing/service/$service", body.toByteArray(), 1, false) }
                .onFailure { pending.remove(id.toString()); result(service, id, target, -1, it.message) }
        }
        return UgMqttAppRequest(0, id)
    }

    private fun deviceSubscription(target: UgMqttAppDeviceTarget, flags: Int, subscribe: Boolean): UgMqttAppRequest {
        val c = client ?: return UgMqttAppRequest(EC_DISCONNECTED, 0)
        val id = ids.getAndIncrement()
        val topics = arrayOf("/sys/${target.productKey}/${target.deviceName}/thing/service/#", "/sys/${target.productKey}/${target.deviceName}/thing/event/+/post")
        worker.execute {
            val code = runCatching { if (subscribe) c.subscribe(topics, intArrayOf(1, 1)) else c.unsubscribe(topics) }.fold({ 0 }, { -1 })
            appCallback?.onDeviceSubscribeResult(UgMqttAppDeviceSubscribeResult().apply {
                requestId = id; operation = if (subscribe) UgMqttAppConstants.DEVICE_SUB_OP_SUBSCRIBE else UgMqttAppConstants.DEVICE_SUB_OP_UNSUBSCRIBE; this.target = target; this.code = code; subscribeFlags = flags
            })
        }
        return UgMqttAppRequest(0, id)
    }

    private fun arrived(topic: String, payload: ByteArray) {
        val text = String(payload)
        val parts = topic.split('/')
        // /sys/{pk}/{dn}/thing/{service|event}/{identifier}[/...]
        if (parts.size < 7 || parts[1] != "sys") { rtcCallback?.onRtcMessage(topic, text, payload); return }
        val target = UgMqttAppDeviceTarget(parts[2], parts[3])
        when {
            parts[5] == "service" && topic.endsWith("_reply") -> {
                val json = runCatching { JSONObject(text) }.getOrNull() ?: return
                val (id, _) = pending.remove(json.optString("id")) ?: return
                val code = json.optInt("code", 200).let { if (it == 200) 0 else it }
                val service = topic.substringAfter("/thing/service/").removeSuffix("_reply")
                result(service, id, target, code, json.opt("data")?.toString())
            }
            parts[5] == "event" -> appCallback?.onDeviceMessage(UgMqttAppMessage().apply {
                messageType = UgMqttAppConstants.SUB_EVENT_POST; this.topic = topic; identifier = parts[6]
                this.payload = text; payloadBytes = payload; this.target = target
            })
            else -> Unit // the app's own requests, echoed by the broker
        }
    }

    private fun result(service: String, id: Int, target: UgMqttAppDeviceTarget, code: Int, data: String?) {
        val r = UgMqttAppRequestResult().apply { requestId = id; this.code = code; this.target = target; payload = data }
        if (service == "property/set") appCallback?.onSetPropertyResult(r) else appCallback?.onCallServiceResult(r)
    }
}
