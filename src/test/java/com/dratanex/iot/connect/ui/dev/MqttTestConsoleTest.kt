package com.dratanex.iot.connect.ui.dev

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.ugmqtt.app.UgIotDeviceStandIn
import com.rousetime.android_startup.provider.StartupProvider
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The MQTT console (Mine menu) against mosquitto and the UgIoT device stand-in. */
@RunWith(RobolectricTestRunner::class)
class MqttTestConsoleTest {
    /**
     * Binds a loopback socket on port 0 to learn a free port, then closes it so the broker can
     * take that port.
     */
    private val port = ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")).use { it.localPort }
    private var broker: Process? = null
    private var device: UgIotDeviceStandIn? = null

    @After
    fun tearDown() {
        // Also runs when openConsole was skipped; device and broker are still null then, and the
        // ?. calls skip them.
        MqttAppManager.getInstance().uninstallAdapter("dratanex")
        device?.close()
        broker?.destroy()
        stopKoin()
    }

    /**
     * Walks the view tree depth first, parent before its children, and returns every view.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private lateinit var screen: MQTTTestActivity
    /**
     * Matches an EditText by its exact hint; first throws when no field has that hint.
     */
    private fun type(hint: String, value: String) = views(screen.window.decorView).filterIsInstance<EditText>().first { it.hint == hint }.setText(value)
    private fun tap(label: String) = views(screen.window.decorView).filterIsInstance<Button>().first { it.text == label }.performClick()
    /**
     * Polls up to 500 times, 20 ms apart, so at least 10 s. Each round runs pending main-looper
     * work before checking the log. On timeout the error message carries the whole log.
     */
    private fun waitLog(text: String) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (screen.logBuilder.contains(text)) return
            Thread.sleep(20)
        }
        throw AssertionError("no \"$text\" in log:\n${screen.logBuilder}")
    }

    private fun openConsole() {
        assumeTrue("mosquitto is not installed", File("/usr/sbin/mosquitto").canExecute())
        // The config opens one anonymous listener on the chosen port, bound to loopback only; the
        // file is deleted when the JVM exits.
        val conf = File.createTempFile("mosquitto", ".conf").apply { writeText("listener $port 127.0.0.1\nallow_anonymous true\n"); deleteOnExit() }
        broker = ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.path).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        // Retries a plain TCP connect every 50 ms until the broker listens; this loop has no
        // timeout.
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) Thread.sleep(50)
        device = UgIotDeviceStandIn("tcp://127.0.0.1:$port", "pk1", "dn1")
        // Runs the startup provider so the app's initializers and Koin are in place before the
        // activity is built.
        Robolectric.setupContentProvider(StartupProvider::class.java)
        val app = RuntimeEnvironment.getApplication()
        screen = Robolectric.buildActivity(MQTTTestActivity::class.java, Intent(app, MQTTTestActivity::class.java)).setup().get()
        type("Server URI", "tcp://127.0.0.1:$port"); type("Product Key", "pk1"); type("Device Name", "dn1")
        // Every test starts from a console that has already logged a successful connect.
        tap("Connect"); waitLog("connect success")
    }

    @Test
    fun connectsSubscribesPublishesSetsAndCalls() {
        openConsole()
        assertEquals("State: Connected", screen.statusText.text.toString())
        tap("Device subscribe"); waitLog("【设备订阅结果】成功")
        type("Set property params JSON", """{"screenLight":3}"""); tap("Set property")
        waitLog("【设置属性结果】成功"); waitLog("【Session 收到内容】")
        assertEquals(3, device!!.properties["screenLight"])
        type("Service Identifier", "Reboot"); type("Service params JSON", """{"delay":0}"""); tap("Call service")
        waitLog("【调用服务结果】成功"); waitLog("\"done\":true")
        type("Topic", "/test/echo"); type("Payload", "hello"); tap("Subscribe topic"); waitLog("【订阅结果】成功")
        // The console subscribed to the same topic it publishes to, so it receives its own message
        // back.
        tap("Publish"); waitLog("【发送结果】成功"); waitLog("收到了自己刚发的消息")
        tap("Release"); waitLog("release success")
        // After release, the console has no pending job left.
        assertTrue(screen.pendingJobs.isEmpty())
    }

    @Test
    fun refusedServiceAndLostBrokerAreLogged() {
        openConsole()
        tap("Device subscribe"); waitLog("【设备订阅结果】成功")
        type("Service Identifier", "Explode"); type("Service params JSON", "{}"); tap("Call service")
        // The unknown service identifier is answered with code 404, which the console logs as a
        // failed call.
        waitLog("【调用服务结果】失败 code=404")
        // Killing the broker and waiting for it to exit drops the connection under the console;
        // the next wait is for the adapter's state event.
        broker!!.destroy(); broker!!.waitFor()
        waitLog("stateEvent adapter=dratanex")
        type("Set property params JSON", """{"screenLight":1}"""); tap("Set property")
        // With no connection, the set fails with code -1, and the reply line carries the client's
        // not-connected message.
        waitLog("【设置属性结果】失败 code=-1"); waitLog("【设置属性回复】Client is not connected")
    }
}
