package com.dratanex.iot.connect

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start: `mvn -Pstart test`. Launches the manifest's launcher activity under
 * Robolectric, follows each activity it starts, runs the steps given in -Dsteps (separated by ';':
 * `tap TEXT`, `type HINT_OR_TEXT=VALUE` (VALUE `code:SCENE:ACCOUNT`: the stand-in's last code), `back`, `wait MS`), then prints the texts on screen and
 * saves a screenshot as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// MainActivity starts React Native, whose feature-flag interop is native (see docs/parts/rnhost.md).
@org.robolectric.annotation.Config(instrumentedPackages = ["com.facebook.react.internal.featureflags"])
class ProgramStart {
    private var current: Activity? = null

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
        open(launch.setComponent(component))
        settle()
        for (step in System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("== step: $step")
            val (verb, arg) = step.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                // The topmost window that shows the text, as a view or as a Compose node, gets the tap.
                "tap" -> if (roots().asReversed().none { root ->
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
                "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(arg.toLongOrNull() ?: 1000))
            }
            settle()
        }
        report()
    }

    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        current = Robolectric.buildActivity(cls, intent).setup().get()
        println("== activity: ${cls.name}")
    }

    /** Lets the main looper run (animations, posted work), then follows a started activity. */
    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?: current?.let { shadowOf(it).nextStartedActivity }
            if (next != null) {
                println("== started: ${next.component?.className ?: next.action}")
                if (next.component != null && runCatching { Class.forName(next.component!!.className) }.isSuccess) open(next)
                else println("   (no activity in the build answers it)")
            }
        }
    }

    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(instance) as List<View>).filter { it.isShown }
    }

    private fun find(windows: List<View> = roots().asReversed(), match: (View) -> Boolean): View? {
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
