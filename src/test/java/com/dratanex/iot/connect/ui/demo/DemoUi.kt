/*
 * Flattens a demo screen's view tree, collects the unmerged Compose semantics nodes under each
 * Compose root, and searches those nodes by text to click one or to count log lines. Each click is
 * followed by settle, so its result is on screen before the caller checks it.
 */
package com.dratanex.iot.connect.ui.demo

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Finds views and Compose nodes of a demo screen under Robolectric. */
object DemoUi {
    /**
     * Advances the main looper by virtual time only (50 ms by default) and does not wait for other
     * threads.
     */
    fun settle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Depth-first, parent before children.
     */
    fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    fun semantics(activity: Activity): List<SemanticsNode> =
        views(activity.window.decorView).filterIsInstance<RootForTest>()
            .flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }

    fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** Clicks the clickable Compose node that holds a text starting with [prefix]. */
    fun clickCompose(activity: Activity, prefix: String) {
        val node = semantics(activity).first { n -> texts(n).any { it.startsWith(prefix) } }
        // In the unmerged tree a text node is often not the clickable one, so this climbs parents
        // until one has OnClick; when none has it, first throws NoSuchElementException.
        val target = generateSequence(node) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        target.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    fun logCount(activity: Activity, tag: String) =
        semantics(activity).flatMap { texts(it) }.flatMap { it.lines() }.count { tag in it }
}
