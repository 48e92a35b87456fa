/*
 * Builds an MQTT test screen in code whose text fields supply a device target, a topic, a payload
 * and JSON params, and whose buttons hand their work to small dispatcher objects. Connect installs
 * an adapter under the key "dratanex", starts one coroutine per result or message flow, then runs
 * init and connect with the typed server URI and the current auth user. Publish, set property and
 * call service all share one MqttDeviceSession, made by ensureSession and reused while the typed
 * product key and device name stay the same. Concurrent maps match each accepted publish to its
 * later result by request id, and every outcome is written to a timestamped log. The collector
 * jobs are kept in pendingJobs and, together with the session, are cancelled in onDestroy.
 */
package com.dratanex.iot.connect.ui.dev

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.auth.AuthManager
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.device.mqtt.MqttDeviceIdentity
import com.dratanex.device.mqtt.MqttDeviceMessageAction
import com.dratanex.device.mqtt.MqttDeviceMessageParams
import com.dratanex.device.mqtt.MqttDeviceSession
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttChannelType
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttDeviceTarget
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSourceType
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.mqtt.core.MqttAppSessionConfig
import com.dratanex.device.mqtt.core.MqttChannelTypes
import com.dratanex.device.mqtt.core.MqttSendRequest
import com.dratanex.device.mqtt.core.isMqttSuccess
import com.dratanex.device.mqtt.core.mqttErrorName
import com.dratanex.iot.connect.base.BaseActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.koin.core.context.GlobalContext

/** A publish waiting for its result on the topic publish flow. */
data class PublishedMessage(val topic: String, val payload: String, val channelType: String)

/**
 * MQTT test console (Mine menu): connects the "dratanex" adapter, subscribes topics and devices,
 * publishes, sets properties, calls services and logs every result and message.
 */
class MQTTTestActivity : BaseActivity() {
    /**
     * The single manager from getInstance; connect, every session and every flow collector use
     * this one reference.
     */
    val appManager: MqttAppManager = MqttAppManager.getInstance()
    lateinit var statusText: TextView
    lateinit var logText: TextView
    /**
     * Holds the whole log text; appendLog appends to it, and Clear log empties it together with
     * the view.
     */
    val logBuilder = StringBuilder()
    private lateinit var serverUriInput: EditText
    private lateinit var productKeyInput: EditText
    private lateinit var deviceNameInput: EditText
    lateinit var topicInput: EditText
    lateinit var payloadInput: EditText
    lateinit var setPropertyParamsInput: EditText
    lateinit var serviceIdentifierInput: EditText
    lateinit var serviceParamsInput: EditText
    private lateinit var rtcChannel: CheckBox

    /** Last content published per topic, until it comes back. */
    val properties: MutableMap<String, String> = ConcurrentHashMap()
    /**
     * Filled only by collectTopicSubscribeResults on a successful, non-blank subscribe;
     * publishPayload reads it just to log a pre-send check.
     */
    val topics: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Keyed by the requestId that sendRequest returns; publishPayload adds an entry after an
     * accepted send and collectTopicPublishResults removes it.
     */
    val messages: MutableMap<Int, PublishedMessage> = ConcurrentHashMap()
    /**
     * A plain ArrayList appended by connect and ensureSession; jobs from a replaced session stay
     * here until onDestroy cancels all of them.
     */
    val pendingJobs = ArrayList<Job>()
    /**
     * The current device session, or null before the first send and after releaseSession.
     */
    private var session: MqttDeviceSession? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Each field is added to the column as soon as it is made, so the order of these calls is
        // the order on screen.
        fun input(hint: String, text: String = "") =
            EditText(this).apply { this.hint = hint; setText(text); inputType = InputType.TYPE_CLASS_TEXT }.also(column::addView)
        // Every button is added to the column the same way, and its click goes through
        // ViewClickDispatcher with the given action.
        fun button(label: String, action: () -> Any?) = Button(this).apply {
            text = label
            setOnClickListener(ViewClickDispatcher(action, 0))
        }.also(column::addView)
        statusText = TextView(this).apply { text = "State: -" }.also(column::addView)
        serverUriInput = input("Server URI")
        productKeyInput = input("Product Key")
        deviceNameInput = input("Device Name")
        // currentChannelType reads this box at each send, so ticking it changes only later
        // requests.
        rtcChannel = CheckBox(this).apply { text = UgMqttChannelType.RTC }.also(column::addView)
        // connect suspends, so it runs in lifecycleScope; this job is not stored in pendingJobs.
        button("Connect") { lifecycleScope.launchCoroutine { connect() } }
        topicInput = input("Topic")
        payloadInput = input("Payload")
        // Subscribe topic and Release use the same action type and differ only in the second
        // argument.
        button("Subscribe topic", MqttSubscribeOrReleaseAction(this, 0))
        button("Publish", ScreenSettingsWallpaperAction(this, 2))
        button("Device subscribe", MqttSubscribeOrSettingsParams(this, 0))
        setPropertyParamsInput = input("Set property params JSON")
        button("Set property", MqttSetPropertyOrConnectAction(this, 0))
        serviceIdentifierInput = input("Service Identifier")
        serviceParamsInput = input("Service params JSON")
        button("Call service", MqttTestActivityAction(this, 0))
        button("Release", MqttSubscribeOrReleaseAction(this, 1))
        button("Clear log") { logBuilder.setLength(0); logText.text = "" }
        logText = TextView(this).also(column::addView)
        // The column sits in a ScrollView so that a long log can be scrolled.
        setContentView(ScrollView(this).apply { addView(column) })
    }

    private suspend fun connect() {
        val key = "dratanex"
        val adapter = UgMqttSdkAdapter()
        // If installAdapter fails, no collectors start, but init and connect below still run and
        // their outcome is logged.
        if (appManager.installAdapter(key, adapter).isSuccess) {
            // Eleven collectors, each of which suspends for as long as its flow lasts, so each one
            // gets its own coroutine; the last four also receive the adapter.
            val collectors = listOf<suspend () -> Unit>(
                { collectConnectionState() }, { collectStateEvents() }, { collectSendResults() },
                { collectReceiveMessages() }, { collectTopicMessages() }, { collectTopicSubscribeResults() },
                { collectTopicPublishResults() }, { collectSetPropertyResults(adapter, this) },
                { collectCallServiceResults(adapter, this) }, { collectDeviceSubscribeResults(adapter) },
                { collectDeviceMessages(adapter, this) },
            )
            collectors.forEach { collect -> pendingJobs += lifecycleScope.launchCoroutine { collect() } }
        }
        // With no Koin context or no AuthManager, both the user id and the token become empty
        // strings.
        val auth = GlobalContext.getOrNull()?.getOrNull<AuthManager>()
        val config = MqttAppSessionConfig(
            serverUriInput.text.toString().trim(), packageName, auth?.userId.orEmpty(), auth?.token.orEmpty()
        )
        // mapCatching runs connect only after init succeeds, and getOrThrow turns a failed connect
        // into a failure of result, so either failure gives one "connect failed" line.
        val result = appManager.init(key, applicationContext, config).mapCatching { appManager.connect(key).getOrThrow() }
        appendLog(result.exceptionOrNull()?.let { "connect failed: ${it.message}" } ?: "connect success")
    }

    fun appendLog(line: String) {
        // Example line: "14:03:07.215 connect success".
        val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date())
        logBuilder.append(time).append(' ').append(line).append('\n')
        logText.text = logBuilder
    }

    fun currentChannelType(): String = if (rtcChannel.isChecked) UgMqttChannelType.RTC else MqttChannelTypes.DEFAULT

    fun buildTarget(action: String): UgMqttDeviceTarget? {
        val productKey = productKeyInput.text.toString().trim()
        val deviceName = deviceNameInput.text.toString().trim()
        // Inputs are trimmed first, so a product key of "   " counts as empty: the skip line names
        // the action and callers stop with ?: return.
        if (productKey.isEmpty() || deviceName.isEmpty()) {
            appendLog("【${action}跳过】Product Key / Device Name 为空")
            return null
        }
        return UgMqttDeviceTarget(productKey, deviceName)
    }

    /** The device session of the target typed in, made once and kept until released. */
    fun ensureSession(action: String): MqttDeviceSession? {
        val target = buildTarget(action) ?: return null
        // The identity below passes target.key in the place read back here as identity.topic, so
        // the same product key and device name reuse the session; any other target releases it and
        // builds a new one.
        session?.takeIf { it.identity.topic == target.key }?.let { return it }
        releaseSession()
        val created = MqttDeviceSession(
            MqttDeviceIdentity("dratanex", target.productKey, target.deviceName, UgMqttSourceType.DEVICE, target.key),
            appManager,
            MqttDeviceMessageParams(flags = 7, timeoutMs = 8000, cloudType = "dratanex"),
        )
        session = created
        // Each new session adds three collectors; for a replaced session, only reset is called,
        // and its jobs keep running.
        pendingJobs += lifecycleScope.launchCoroutine { collectSessionSendResults(created) }
        pendingJobs += lifecycleScope.launchCoroutine { collectSessionStateEvents(created) }
        pendingJobs += lifecycleScope.launchCoroutine { collectSessionReceived(created) }
        return created
    }

    fun releaseSession() {
        session?.reset()
        session = null
    }

    /** Uninstalls an adapter; its failure, if any (MqttSubscribeOrReleaseAction's release: Result is not callable from Java). */
    fun uninstallAdapter(key: String): Throwable? = appManager.uninstallAdapter(key).exceptionOrNull()

    override fun onDestroy() {
        // Cancels every collector, including those of each session made, before the current
        // session is reset.
        pendingJobs.forEach { it.cancel() }
        releaseSession()
        super.onDestroy()
    }
}

suspend fun MQTTTestActivity.callService() {
    // buildTarget is called here only for its key, which goes into the log; if the target is
    // empty, this call logs the skip and returns before ensureSession runs.
    val identity = buildTarget("调用服务") ?: return
    val session = ensureSession("调用服务") ?: return
    val identifier = serviceIdentifierInput.text.toString().trim()
    val params = serviceParamsInput.text.toString().trim()
    // The identifier and params are checked after ensureSession, so a blank field can still create
    // or replace the session.
    if (identifier.isBlank()) {
        appendLog("【调用服务跳过】Service Identifier 为空")
        return
    }
    if (params.isBlank()) {
        appendLog("【调用服务跳过】Params JSON 为空")
        return
    }
    val timeoutMs = 8000
    appendLog("【调用服务请求】target=${identity.key}, identifier=$identifier, timeoutMs=$timeoutMs")
    appendLog("【调用服务 Session】${session.identity.key}")
    appendLog("【调用服务内容】$params")

    session.updateParams(
        identifier = identifier,
        channelType = currentChannelType()
    )
    val result = session.sendDeviceMessage(params, MqttDeviceMessageAction.CALL_SERVICE)
    // A successful rc only means the request was accepted; the service reply is logged by
    // collectCallServiceResults.
    if (!result.rc.isMqttSuccess()) {
        appendLog("【调用服务请求未受理】rc=${result.rc.mqttErrorName()}, requestId=${result.requestId}")
        return
    }

    appendLog("【调用服务请求已提交】requestId=${result.requestId}, target=${identity.key}, identifier=$identifier")
}

suspend fun MQTTTestActivity.publishPayload() {
    val topic = topicInput.text.toString().trim()
    // The topic is trimmed but the payload is sent exactly as typed; the topic is checked before
    // any session is made.
    val payload = payloadInput.text.toString()
    if (topic.isBlank()) {
        appendLog("【发送跳过】Topic 为空")
        return
    }

    val session = ensureSession("Topic 发送") ?: return
    val channelType = currentChannelType()
    // Recorded before the send and removed again below if the send is not accepted.
    properties.put(topic, payload)
    appendLog("【发送请求】Topic: $topic")
    appendLog("【发送通道】channelType=$channelType")
    appendLog("【发送 Session】${session.identity.key}")
    appendLog("【发送内容】$payload")
    // Only logs whether this screen saw a successful subscribe to the topic; the publish goes
    // ahead either way.
    appendLog("【发送前检查】当前页面是否已记录订阅该 Topic: ${if (topics.contains(topic)) "是" else "否"}")

    session.updateParams(
        topic = topic,
        channelType = channelType
    )
    val result = session.sendRequest(
        MqttSendRequest(
            type = "mqtt.topic.publish",
            topic = session.params.requireTopic("publishTopic"),
            payload = payload,
            channelType = session.params.channelType
        )
    )
    if (!result.rc.isMqttSuccess()) {
        appendLog("【发送请求未受理】rc=${result.rc.mqttErrorName()}, requestId=${result.requestId}")
        properties.remove(topic)
        return
    }

    // Kept until the matching publish result arrives on the result flow
    messages[result.requestId] = PublishedMessage(topic = topic, payload = payload, channelType = channelType)
    appendLog("【发送请求已提交】requestId=${result.requestId}, Topic: $topic")
}

suspend fun MQTTTestActivity.setProperty() {
    val identity = buildTarget("设置属性") ?: return
    val session = ensureSession("设置属性") ?: return
    val params = setPropertyParamsInput.text.toString().trim()
    if (params.isBlank()) {
        appendLog("【设置属性跳过】Params JSON 为空")
        return
    }
    val timeoutMs = 8000
    appendLog("【设置属性请求】target=${identity.key}, timeoutMs=$timeoutMs")
    appendLog("【设置属性 Session】${session.identity.key}")
    appendLog("【设置属性内容】$params")

    // Only the channel type is updated here; nothing touches the identifier that callService may
    // have set on the same session.
    session.updateParams(
        channelType = currentChannelType()
    )
    val result = session.sendDeviceMessage(params, MqttDeviceMessageAction.SET_PROPERTY)
    if (!result.rc.isMqttSuccess()) {
        appendLog("【设置属性请求未受理】rc=${result.rc.mqttErrorName()}, requestId=${result.requestId}")
        return
    }

    appendLog("【设置属性请求已提交】requestId=${result.requestId}, target=${identity.key}")
}

private suspend fun MQTTTestActivity.collectTopicSubscribeResults() {
    appManager.topicSubscribeResultFlow.collect { result ->
        appendLog("【订阅 Adapter】${result.adapterKey}")
        val subscribedTopic = result.topic.orEmpty()
        // A null topic becomes "" and is not added, though the raw value is still logged below.
        if (result.code.isMqttSuccess() && subscribedTopic.isNotBlank()) {
            topics.add(subscribedTopic)
        }
        val status = if (result.code.isMqttSuccess()) "成功" else "失败"
        appendLog("【订阅结果】$status code=${result.code}, requestId=${result.requestId}")
        appendLog("【订阅 Topic】${result.topic}")
        appendLog("【订阅通道】channelType=${result.channelType}")
    }
}

private suspend fun MQTTTestActivity.collectTopicPublishResults() {
    appManager.topicPublishResultFlow.collect { result ->
        appendLog("【发送 Adapter】${result.adapterKey}")
        // Removing by requestId pairs the result with its local record; when a result has no
        // record, the topic and channel fall back to "" and the content line shows the
        // not-recorded text.
        val publishInfo = messages.remove(result.requestId)
        val status = if (result.code.isMqttSuccess()) "成功" else "失败"
        appendLog("【发送结果】$status code=${result.code}, requestId=${result.requestId}")
        // The result's own topic wins; the recorded topic is used only when it is null, and the
        // recorded channel only when the result's channel is blank.
        appendLog("【发送结果 Topic】${result.topic ?: publishInfo?.topic.orEmpty()}")
        appendLog("【发送结果通道】channelType=${result.channelType.ifBlank { publishInfo?.channelType.orEmpty() }}")
        appendLog("【发送结果 内容】${publishInfo?.payload ?: "未记录到本次发送内容"}")
    }
}
