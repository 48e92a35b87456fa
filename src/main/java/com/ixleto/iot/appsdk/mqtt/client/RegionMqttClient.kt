/*
 * Keeps one MQTT connection to serverURI and makes it look steady to callers. Subscribes and
 * publishes made while disconnected wait in queues, and topics already subscribed are kept in
 * subscribedHistory. On every successful connect, connectListener first replays that history, then
 * the queued subscribes, then the queued publishes. A failed connect or a lost connection goes to
 * mqttCallback.connectionLost, which schedules a fresh connect with a growing delay while
 * referenceCount is positive. Incoming payloads are decoded to strings and passed to every
 * registered OnMqttMessageListener.
 */
package com.ixleto.iot.appsdk.mqtt.client

import android.app.Application
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SimpleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.third.json4j.base64url.Base64
import com.ixleto.iot.appsdk.libcommon.utils.ByteUtils
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.mqtt.model.MqttPublishReq
import com.ixleto.iot.appsdk.mqtt.model.MqttSubscribeReq
import com.ixleto.iot.appsdk.mqtt.service.MqttAndroidClient
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage

class RegionMqttClient(private val application: Application, val serverURI: String) {
    companion object {
        const val TOPIC_PREFIX = "persistent://"
        /**
         * Shared by all instances; combined with clientIdCounter, each connect gets a distinct
         * client id such as "<prefix>_0", then "<prefix>_1".
         */
        private val clientIdPrefix = IDMakeUtils.getTid()
        private val clientIdCounter = AtomicLong(0)
        const val TEST_BY_EMQ = false

        internal fun formatTopic(deviceInfo: SimpleDeviceInfo, topic: String): String {
            val topic = if (!topic.startsWith("/")) {
                "/" + topic
            } else topic
            return "$TOPIC_PREFIX${deviceInfo.productKey}/iot-msg$topic"
        }
    }

    /**
     * One record type is used for both the offline queue and the history; callerId lets
     * clearHistory and removeSubscribedHistory drop one caller's entries without touching other
     * callers.
     */
    data class MqttSubscribeQueueItem(
        val callerId: Int,
        val req: MqttSubscribeReq,
        val deviceInfo: SimpleDeviceInfo,
        val listener: OnResultListener<Unit>? = null,
    )

    data class MqttPublishQueueItem(
        val callerId: Int,
        val req: MqttPublishReq,
        val listener: OnResultListener<Unit>? = null,
    )

    /**
     * When this is zero or less, connectionLost does not schedule a reconnect, so the connection
     * stays down.
     */
    val referenceCount = AtomicInteger(0)

    /**
     * Subscribe requests made while disconnected; they are drained and sent by
     * connectListener.onSuccess.
     */
    private val pendingSubscribes = ConcurrentLinkedQueue<MqttSubscribeQueueItem>()
    private val pendingPublishes = ConcurrentLinkedQueue<MqttPublishQueueItem>()
    /**
     * Subscriptions already sent to the broker. They are replayed after each reconnect, listed by
     * notifyDevice and checked by checkSubscribed.
     */
    private val subscribedHistory = ConcurrentLinkedQueue<MqttSubscribeQueueItem>()

    /**
     * Number of reconnect attempts in a row; it sets the backoff delay and is reset to 0 once a
     * connect succeeds.
     */
    private var reconnectCount = 0

    private val messageListeners = ConcurrentLinkedQueue<OnMqttMessageListener>()

    private val mqttCallback: MqttCallback = object : MqttCallback {
        // Also called by connectListener.onFailure, so failed connect attempts back off the same
        // way as dropped connections.
        override fun connectionLost(cause: Throwable?) {
            val referenceCount = referenceCount.get()
            IoTLogger.e("RegionMqttClient", "Connection lost.  referenceCount=$referenceCount", cause)
            if (referenceCount <= 0) {
                return
            }
            GlobalScope.launch {
                reconnectCount++
                val timeGap = (500L * reconnectCount).let {
                    if (it > 10_000L) {
                        10_000L
                    } else {
                        it
                    }
                }
                delay(timeGap)
                connect(true)
            }
        }

        @Throws(Exception::class)
        override fun messageArrived(topic: String, message: MqttMessage) {
            IoTLogger.i("RegionMqttClient", "Receive message: $message from topic: $topic")
            val data = ByteUtils.byteArrayToString(message.payload)
            // Null or empty payloads are dropped before any listener sees them.
            if (data.isNullOrEmpty()) {
                return
            }
            messageListeners.forEach {
                it.onMessageArrived(topic, data)
            }
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) {
        }
    }

    /**
     * Replaced by a new instance on every connect; isConnected reads it to choose between sending
     * now and queueing.
     */
    private var mqttClient: MqttAndroidClient? = null

    private fun connect(reconnect: Boolean) {
        if (reconnect) {
            try {
                // Detaching the callback first means events from the old client no longer reach
                // mqttCallback while the new client is being set up.
                mqttClient?.setCallback(null)
                mqttClient?.disconnect()
                mqttClient = null
            } catch (e: MqttException) {
                IoTLogger.e("RegionMqttClient", "connect. disconnect failed", e)
            }
        }

        // A new client id is used for each connect, so the replacement client never reuses the id
        // of the one just dropped.
        mqttClient = MqttAndroidClient(application, serverURI, "${clientIdPrefix}_${clientIdCounter.getAndIncrement()}")
        mqttClient?.setCallback(mqttCallback)
        val connectListener = connectListener
        IoTLogger.i("RegionMqttClient", "connect  start")
        // The same key goes into the user name and into authData, so both parts of the login carry
        // one value.
        val clientUniqueKey = IDMakeUtils.getTid()

        val options = MqttConnectOptions()
        options.setUserName(clientUniqueKey)
        // The password is Base64 of a JSON header whose authData field is itself a JSON string,
        // shaped like
        // {"clientType":2,"authData":"{\"appKey\":...,\"clientUniqueKey\":...,\"iotToken\":...}"}.
        val headerJson = JSONObject().apply {
            put("clientType", 2)
            val authData = JSONObject().apply {
                put("appKey", IoTCfgCenter.appKey)
                put("clientUniqueKey", clientUniqueKey)
                put("iotToken", IoTUserInfoCenter.token)
            }
            put("authData", JsonUtils.toJsonString(authData))
        }
        val password = Base64.encode(ByteUtils.getBytes(JsonUtils.toJsonString(headerJson)))
        options.setPassword(password.toCharArray())
        options.keepAliveInterval
        try {
            // The connect runs asynchronously; the result arrives through connectListener, not
            // through this call.
            mqttClient?.connect(options, null, connectListener)
        } catch (e: MqttException) {
            IoTLogger.e("RegionMqttClient", "Connection failure", e)
            // A failure thrown at once goes down the same path as an async failure, so it also
            // leads to a backoff reconnect.
            connectListener.onFailure(null, e)
        }
    }

    /**
     * Order matters on success: history is restored before queued subscribes, and all subscribes
     * are issued before queued publishes.
     */
    private val connectListener: IMqttActionListener = object : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken?) {
            IoTLogger.i("RegionMqttClient", "connect  onSuccess ${pendingSubscribes.size}  ${pendingPublishes.size} ")
            reconnectCount = 0
            // Snapshot and clear first, because subscribe() adds each item to subscribedHistory
            // again; without clearing, every reconnect would double the entries.
            val subscribedHistory = subscribedHistory.toMutableList()
            this@RegionMqttClient.subscribedHistory.clear()
            IoTLogger.d("RegionMqttClient", "connect  onSuccess subscribedHistory=${subscribedHistory.size}")
            subscribedHistory.forEach {
                // If the connection has already dropped again, subscribe() puts the item in
                // pendingSubscribes instead of losing it.
                this@RegionMqttClient.subscribe(it.callerId, it.req, it.deviceInfo, it.listener)
            }
            val subscribeList = pendingSubscribes.toMutableList()
            pendingSubscribes.clear()
            IoTLogger.d("RegionMqttClient", "connect  onSuccess subscribeList=${subscribeList.size}")
            subscribeList.forEach {
                this@RegionMqttClient.subscribe(it.callerId, it.req, it.deviceInfo, it.listener)
            }
            val publicList = pendingPublishes.toMutableList()
            pendingPublishes.clear()
            IoTLogger.d("RegionMqttClient", "connect  onSuccess publicList=${publicList.size}")
            publicList.forEach {
                this@RegionMqttClient.publish(it.callerId, it.req, it.listener)
            }
        }

        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
            IoTLogger.e("RegionMqttClient", "connect  onFailure", exception)
            mqttCallback.connectionLost(exception)
        }
    }

    /**
     * Runs after mqttCallback and connectListener are initialized, since Kotlin runs initializers
     * in source order and connect() needs both.
     */
    init {
        connect(false)
    }

    /**
     * Clears all three queues, so nothing is replayed later even if this instance connects again.
     */
    fun disconnect() {
        subscribedHistory.clear()
        pendingSubscribes.clear()
        pendingPublishes.clear()
        // 断开MQTT连接
        if (isConnected()) {
            try {
                mqttClient?.disconnect(null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        IoTLogger.i("RegionMqttClient", "Disconnected")
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        IoTLogger.e("RegionMqttClient", "Failed to disconnect", exception)
                    }
                })
            } catch (e: MqttException) {
                IoTLogger.e("RegionMqttClient", "disconnect failed", e)
            }
        }
    }

    fun isConnected(): Boolean {
        return mqttClient?.isConnected == true
    }

    fun notifyDevice(deviceInfo: SimpleDeviceInfo) {
        val topic = "${deviceInfo.deviceName}-subNotify"
        val json = JSONObject().apply {
            put("clientId", IDMakeUtils.getTid())
            put("topic", subscribedHistory.filter {
                it.deviceInfo.productKey == deviceInfo.productKey && it.deviceInfo.deviceName == deviceInfo.deviceName
            }.map {
                it.req.topic
            })
        }
        // 发布消息
        val req = MqttPublishReq(formatTopic(deviceInfo, topic), JsonUtils.toJsonString(json))
        // Uses callerId 0 and no listener; if disconnected, the notice waits in pendingPublishes
        // like any other publish.
        publish(0, req, null)
    }

    /**
     * Removes every matching entry, including duplicates added by repeated subscribes of the same
     * topic.
     */
    private fun removeSubscribedHistory(callerId: Int, topic: String) {
        val willRemove = subscribedHistory.filter {
            it.callerId == callerId && it.req.topic == topic
        }
        IoTLogger.d("RegionMqttClient", "removeSubscribedHistory $callerId $topic  ${willRemove.size} $subscribedHistory")
        willRemove.forEach {
            subscribedHistory.remove(it)
        }
    }


    fun addOnMessageListener(listener: OnMqttMessageListener) {
        // A listener that is already registered is not added a second time, so it gets each
        // message once.
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener)
        }
    }

    fun removeOnMessageListener(listener: OnMqttMessageListener) {
        messageListeners.remove(listener)
    }

    /**
     * Only local bookkeeping is changed; no unsubscribe is sent, so topics already active on the
     * broker stay subscribed until the next reconnect.
     */
    fun clearHistory(callerId: Int) {
        subscribedHistory.filter {
            it.callerId == callerId
        }.forEach {
            subscribedHistory.remove(it)
        }
        pendingSubscribes.filter {
            it.callerId == callerId
        }.forEach {
            pendingSubscribes.remove(it)
        }
        pendingPublishes.filter {
            it.callerId == callerId
        }.forEach {
            pendingPublishes.remove(it)
        }
    }

    /**
     * Matches on topic and qos only, across all callers; the same topic with a different qos
     * counts as not subscribed.
     */
    fun checkSubscribed(subscribeReq: MqttSubscribeReq): Boolean {
        val inPending = pendingSubscribes.find {
            it.req.topic == subscribeReq.topic && it.req.qos == subscribeReq.qos
        }
        return inPending != null || subscribedHistory.find {
            it.req.topic == subscribeReq.topic && it.req.qos == subscribeReq.qos
        } != null
    }

    fun subscribe(callerId: Int, subscribeReq: MqttSubscribeReq, deviceInfo: SimpleDeviceInfo, listener: OnResultListener<Unit>?) {
        IoTLogger.d("RegionMqttClient", "isConnected=${isConnected()}, $callerId want to subscribe ${subscribeReq.topic}")
        if (!isConnected()) {
            pendingSubscribes.add(MqttSubscribeQueueItem(callerId, subscribeReq, deviceInfo, listener))
            return
        }
        val (topic, qos) = subscribeReq
        try {
            // Recorded before the broker acknowledges, so a reconnect during the request still
            // replays it. The stored copy has no listener, so replays after a reconnect do not
            // call the caller's listener again.
            subscribedHistory.add(MqttSubscribeQueueItem(callerId, MqttSubscribeReq(topic, qos), deviceInfo))
            mqttClient?.subscribe(topic, qos, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    IoTLogger.i("RegionMqttClient", "$callerId Subscribed to $topic")
                    listener?.onResult(Unit)
                    // The notice is sent after the history update, so its topic list includes the
                    // topic just subscribed.
                    notifyDevice(deviceInfo)
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    IoTLogger.e("RegionMqttClient", "Failed to subscribe $topic", exception)
                    // A failure with a null exception removes the history entry without telling
                    // the listener.
                    if (exception != null) {
                        listener?.onError(IoTSDKError(exception))
                    }
                    removeSubscribedHistory(callerId, topic)
                }
            })
        } catch (e: MqttException) {
            IoTLogger.e("RegionMqttClient", "Failed to subscribe $topic", e)
            listener?.onError(IoTSDKError(e))
            removeSubscribedHistory(callerId, topic)
        }
    }

    fun unsubscribe(callerId: Int, topic: String, deviceInfo: SimpleDeviceInfo, listener: OnResultListener<Unit>?) {
        if (!isConnected()) {
            // While offline, there is nothing to unsubscribe on the broker, so local entries are
            // dropped and success is reported at once.
            removeSubscribedHistory(callerId, topic)
            pendingSubscribes.filter {
                it.callerId == callerId && it.req.topic == topic
            }.forEach {
                pendingSubscribes.remove(it)
            }
            listener?.onResult(Unit)
            return
        }
        try {
            mqttClient?.unsubscribe(topic, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    IoTLogger.i("RegionMqttClient", "$callerId Unsubscribed to $topic")
                    // History is changed only after the broker confirms. On failure the entry
                    // stays and will be subscribed again after a reconnect.
                    removeSubscribedHistory(callerId, topic)
                    listener?.onResult(Unit)
                    notifyDevice(deviceInfo)
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    IoTLogger.e("RegionMqttClient", "Failed to unsubscribe $topic", exception)
                    if (exception != null) {
                        listener?.onError(IoTSDKError(exception))
                    }
                }
            })
        } catch (e: MqttException) {
            IoTLogger.e("RegionMqttClient", "Failed to unsubscribe $topic", e)
            listener?.onError(IoTSDKError(e))
        }
    }

    fun publish(callerId: Int, mqttPublishReq: MqttPublishReq, listener: OnResultListener<Unit>?) {
        if (!isConnected()) {
            pendingPublishes.add(MqttPublishQueueItem(callerId, mqttPublishReq, listener))
            return
        }
        // The destructuring follows MqttPublishReq's component order: topic, data, qos, retained.
        val (topic, data, qos, retained) = mqttPublishReq
        try {
            val mqttMessage = MqttMessage()
            // Kotlin's toByteArray encodes as UTF-8 by default.
            mqttMessage.payload = data.toByteArray()
            mqttMessage.qos = qos
            mqttMessage.isRetained = retained
            mqttClient?.publish(topic, mqttMessage, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    IoTLogger.i("RegionMqttClient", "$data published to $topic")
                    listener?.onResult(Unit)
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable) {
                    IoTLogger.e("RegionMqttClient", "Failed to publish $data to $topic", exception)
                    listener?.onError(IoTSDKError(exception))
                }
            })
        } catch (e: MqttException) {
            IoTLogger.e("RegionMqttClient", "Failed to publish $data to $topic", e)
            listener?.onError(IoTSDKError(e))
        }
    }
}
