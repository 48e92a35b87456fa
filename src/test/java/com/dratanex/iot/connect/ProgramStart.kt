package com.dratanex.iot.connect

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import app.auth.AuthManager
import app.caldatro.EnginePool
import app.caldatro.JsHostStandIn
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.device.powerbank.Pb610BlePowerBank
import com.dratanex.device.device.zc.ZcChargerStandIn
import com.dratanex.device.usb.Pb610UsbPowerBank
import com.dratanex.device.usb.ShadowPb610UsbConnection
import com.dratanex.device.usb.UsbPowerBankTest
import com.dratanex.network.client.ApiClient
import com.dratanex.network.dto.DeviceBindRequest
import com.dratanex.network.dto.DeviceExtra
import com.dratanex.rnmodule.ShadowArguments
import com.ixleto.iot.appsdk.SdkTestSupport
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start: `mvn -Pstart test`. Launches the manifest's launcher activity under
 * Robolectric, follows each activity it starts, runs the steps given in -Dsteps (separated by ';':
 * `tap TEXT` (`tap #ID`: the view with that resource id), `type HINT_OR_TEXT=VALUE` (VALUE `code:SCENE:ACCOUNT`: the stand-in's last code), `back`, `wait MS`,
 * `usb pb610`: a PB610 plugged in on USB, `cloud NAME`: a ZC charger bound to the account in the cloud, `ble pb610|zc`: a device stand-in in Bluetooth range), then prints the texts on screen and saves a screenshot as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// MainActivity starts React Native, whose feature-flag interop is native (see docs/parts/rnhost.md); its
// native maps (Arguments) are Java-only ones; USB transfers reach the PB610 stand-in (as the tests join them).
@org.robolectric.annotation.Config(instrumentedPackages = ["com.facebook.react.internal.featureflags", "com.facebook.react.bridge"],
    shadows = [ShadowArguments::class, ShadowPb610UsbConnection::class])
class ProgramStart {
    /** The opened activities, the front one last. */
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<out Activity>>()
    private val current: Activity? get() = opened.lastOrNull()?.get()
    /** Devices in Bluetooth range, each with the scan record it advertises while the app scans. */
    private val inRange = mutableListOf<Pair<GattStandInLink, () -> ByteArray>>()
    private var cloudDevices = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val component = launch.component ?: app.packageManager.queryIntentActivities(launch, 0)
            .first().activityInfo.let { android.content.ComponentName(it.packageName, it.name) }
        println("== start: ${component.className}")
        // Android creates the manifest's content providers (android-startup's StartupProvider runs
        // the app's initializers) before the first activity; Robolectric does not, so do it here.
        app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS)
            .providers?.forEach { info ->
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider::class.java))
                    .create(info)
            }
        // The app's server is the backend stand-in on 127.0.0.1 (a free port), selected as the
        // environment the way a user's choice is stored; its verification codes are printed.
        val backend = com.dratanex.network.standin.BackendStandIn.start()
        backend.selectAsEnvironment()
        println("== backend stand-in: ${backend.baseUrl}")
        // The product catalog: the PB610 over Bluetooth and on USB, the ZC charger, with their bundled pages' codes.
        backend.products = listOf(mapOf("productCode" to "030006", "productName" to "DRATANEX PB610"),
            mapOf("productCode" to "030011", "productName" to "PB610", "rnAppCode" to "com.dratanex.aiot.rn.powerbank"),
            mapOf("productCode" to "000000", "productName" to "DRATANEX Nexode Pro X783", "rnAppCode" to "com.dratanex.aiot.rn.smartcharger"))
        // The four policies (their pages on the stand-in's web host), as WebPagesTest gives them: the policy rows and terms links open them.
        listOf("privacy_policy", "user_agreement", "personal_information_collection_list", "personal_information_sharing_list")
            .forEach { backend.policyVersions[it] = 1 }
        // The IoT SDK's gateway, named in the backend's app info; an account signed in through the
        // app's OAuth code gets its cloud account on its first login.
        val gateway = SdkTestSupport.startGateway()
        val cloudAccounts = mutableSetOf<String>()
        fun cloudAccount(account: String) = account.also { if (cloudAccounts.add(it)) gateway.addAccount(it, "") }
        gateway.authCodes = { code -> backend.redeemAuthCode(code)?.let(::cloudAccount) }
        backend.appInfo["rtcx"] = mapOf("appKey" to SdkTestSupport.APP_KEY, "appSecret" to SdkTestSupport.APP_SECRET,
            "oauthClientId" to "care-app", "appGatewayDomain" to "http://${gateway.hostPort}", "authFlag" to "care")
        println("== SDK gateway stand-in: ${gateway.hostPort}")
        open(launch.setComponent(component))
        settle()
        for (step in System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("== step: $step")
            val (verb, arg) = step.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                // The topmost window takes the tap, as a modal window does on a device: a view or a Compose node that shows the text.
                "tap" -> if (arg.startsWith("#")) {
                    val id = app.resources.getIdentifier(arg.drop(1), "id", app.packageName)
                    find { it.id == id && id != 0 }?.performClick() ?: println("   no view has id $arg")
                } else if (top().none { root ->
                        // A text with no click of its own (a terms row's text) passes the tap to the nearest clicked parent.
                        find(listOf(root)) { it is TextView && it.text.toString() == arg }
                            ?.let { v -> generateSequence(v) { it.parent as? View }.any { it.performClick() } } ?: tapCompose(root, arg)
                    }) println("   no view shows \"$arg\"")
                "type" -> {
                    var (what, value) = arg.split('=', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                    // `code:SCENE:ACCOUNT` types the code the backend stand-in last sent (e.g. code:register:ann@example.com).
                    if (value.startsWith("code:")) value = value.split(':', limit = 3).let { backend.lastCode(it[1], it.getOrElse(2) { "" }) }.orEmpty()
                    (find { it is EditText && it.isShown && (it.hint?.toString() == what || it.text.toString() == what) } as EditText?)
                        ?.setText(value) ?: println("   no field \"$what\"")
                }
                "back" -> (current as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                "wait" -> settle(arg.toLongOrNull() ?: 1000)
                "ble" -> {
                    // In range, with Bluetooth and location allowed: a PB610 in bind mode, or a ZC charger that sees the network "home" (password pw-home-1).
                    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    when (arg.lowercase()) {
                        "pb610" -> Pb610BlePowerBank().let { pb -> inRange += GattStandInLink("AA:BB:CC:DD:EE:61", pb).let { shadowOf(it.device).setName("DRATANEX PB610"); it to { pb.advertisement(it.mac) } } }
                        "zc" -> ZcChargerStandIn().apply { accessPoints += ZcChargerStandIn.AccessPoint("home", -40, "pw-home-1") }
                            .let { zc -> inRange += GattStandInLink(zc.mac, zc).also { shadowOf(it.device).setName(zc.name) } to zc::advertisement }
                        else -> println("   no device \"$arg\"")
                    }
                }
                // The PB610 stand-in on the USB cable: the system lists it and broadcasts its attach.
                "usb" -> if (arg.lowercase() != "pb610") println("   no device \"$arg\"") else {
                    val pb = Pb610UsbPowerBank().also { ShadowPb610UsbConnection.device = it }
                    val device = UsbPowerBankTest.usbDevice(pb)
                    shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
                    app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device).setPackage(app.packageName))
                }
                // A ZC charger bound to the signed-in account as its Bluetooth bind binds it (the app's bind call);
                // the SDK gateway then holds it under the iotId the backend hands back.
                "cloud" -> {
                    val n = ++cloudDevices
                    runBlocking { ApiClient.getDeviceApi().bindDevice(DeviceBindRequest("000000", "ZC%04d".format(n), "smart_charger", arg,
                        "AA:BB:CC:00:00:%02X".format(n), DeviceExtra(connectType = 1))) }
                        .onSuccess { gateway.addDevice(cloudAccount(GlobalContext.get().get<AuthManager>().account!!), it.productKey, it.deviceName, arg); println("   bound ${it.iotId}") }
                        .onFailure { println("   not bound: ${it.message}") }
                }
            }
            settle()
        }
        println("== SDK gateway calls: ${gateway.calls.distinct()}")
        EnginePool.engines.forEach { (id, e) -> (e.engine as? JsHostStandIn)?.let {
            println("== RN page $id: bundle ${if (it.loadedBundle != null) "loaded" else "not loaded"}, events to JS: ${it.jsEvents.map { ev -> ev.first }}") } }
        report()
    }

    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // As the system does: CLEAR_TASK ends the task's activities, CLEAR_TOP the started one's earlier instance and those above it.
        val from = if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) 0 else if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
            opened.indexOfFirst { it.get().javaClass == cls }.takeIf { it >= 0 } ?: opened.size else opened.size
        opened.subList(from, opened.size).toList().asReversed().forEach { opened -= it; it.pause().stop().destroy() }
        opened += Robolectric.buildActivity(cls, intent).setup()
        println("== activity: ${cls.name}")
    }

    /**
     * Lets the main looper run for [ms] (animations, posted work) at the wall clock's pace, as the app's own
     * threads do (the BLE scan starts after a real sleep, replies come over sockets); devices in range
     * advertise; started activities are followed.
     */
    private fun settle(ms: Long = 3000) {
        var left = ms
        var last = System.nanoTime()
        while (left > 0) {
            Thread.sleep(20)
            val now = System.nanoTime()
            val step = minOf(left, (now - last) / 1_000_000)
            last = now
            left -= step
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.forEach { scan -> inRange.forEach { scan.onLeScan(it.first.device, -40, it.second()) } }
            // Robolectric hands back the latest start first: open them in the order they were started.
            for (next in generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?: current?.let { shadowOf(it).nextStartedActivity } }.toList().asReversed()) {
                println("== started: ${next.component?.className ?: next.action}")
                if (next.component != null && runCatching { Class.forName(next.component!!.className) }.isSuccess) open(next)
                else println("   (no activity in the build answers it)")
            }
            // A finished activity is destroyed and its window goes, as on a device; Back then reaches the one under it.
            opened.filter { it.get().isFinishing }.forEach { opened -= it; it.pause().stop().destroy() }
        }
    }

    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(instance) as List<View>).filter { it.isShown }
    }

    /** The topmost window that takes touches; the windows under it get none. */
    private fun top(): List<View> = roots().filter {
        ((it.layoutParams as? android.view.WindowManager.LayoutParams)?.flags ?: 0) and android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0
    }.takeLast(1)

    private fun find(windows: List<View> = top(), match: (View) -> Boolean): View? {
        fun walk(v: View): View? {
            if (v.isShown && match(v)) return v
            if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return windows.firstNotNullOfOrNull { walk(it) }
    }

    /** Clicks the clickable Compose node whose merged text is [text] in [root]'s compositions. */
    private fun tapCompose(root: View, text: String): Boolean {
        val node = (find(listOf(root)) { it is RootForTest } as RootForTest?)?.semanticsOwner?.getAllSemanticsNodes(mergingEnabled = true)
            ?.firstOrNull { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            ?: return false
        node.config[SemanticsActions.OnClick].action?.invoke()
        return true
    }

    private fun report() {
        println("== screen: ${current?.javaClass?.name} (finishing=${current?.isFinishing})")
        val windows = roots()
        for (root in windows) {
            println("-- window ${root.javaClass.simpleName}")
            fun walk(v: View) {
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) println("   ${v.javaClass.simpleName}: ${v.text}")
                if (v is RootForTest) v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
                    .forEach { n -> n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("   Compose: ${it.text}") } }
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
        }
        val base = windows.firstOrNull() ?: return
        val bitmap = Bitmap.createBitmap(base.width.coerceAtLeast(1), base.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (root in windows) {
            val at = IntArray(2).also { root.getLocationOnScreen(it) }
            canvas.save()
            if (root !== base) canvas.drawColor(0x66000000)
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.absolutePath}")
    }
}
