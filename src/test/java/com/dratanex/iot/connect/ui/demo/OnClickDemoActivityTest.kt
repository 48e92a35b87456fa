package com.dratanex.iot.connect.ui.demo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The click-hook bench, started by an explicit intent as the manifest declares it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OnClickDemoActivityTest {

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    private fun semantics(activity: Activity): List<SemanticsNode> =
        views(activity.window.decorView).filterIsInstance<RootForTest>()
            .flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun logLines(activity: Activity, tag: String) = semantics(activity)
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
        .flatMap { it.text.lines() }.count { tag in it }

    private fun button(activity: Activity, label: String) =
        views(activity.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == label }

    private fun waitWindow() { Thread.sleep(WINDOW + 20); }

    @Test
    fun singleClickGuardAndEachVariantLogged() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OnClickDemoActivity::class.java)
        val activity = Robolectric.buildActivity(OnClickDemoActivity::class.java, intent).setup().get()
        settle()
        waitWindow()

        val lambda = button(activity, "1. btn.setOnClickListener(lambda)")
        lambda.performClick()
        Thread.sleep(5)
        lambda.performClick()
        settle()
        assertEquals("second tap inside MatchOnClick's window is dropped", 1, logLines(activity, "[1-Lambda] clicked"))

        // The Compose button is not a View.OnClickListener, so no window applies to it.
        val compose = semantics(activity).first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.startsWith("14. Compose Button") } ||
                node.children.any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.startsWith("14.") } }
        }.let { n -> generateSequence(n) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null } }
        compose.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
        assertEquals(1, logLines(activity, "[14-ComposeButton] clicked"))

        waitWindow()
        button(activity, "7. TextView.setOnClickListener").performClick()
        settle()
        assertEquals(1, logLines(activity, "[7-TextView] clicked"))
    }

    private companion object {
        const val WINDOW = 800L
    }
}
