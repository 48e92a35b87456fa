/*
 * A Compose modifier element that carries two optional key-event callbacks: create puts them on a
 * new KeyEventNode, and update reassigns them on a node that is reused.
 */
package ui.support

import androidx.compose.ui.node.ModifierNodeElement

internal class KeyEventNodeElement(
    val onPreviewKeyEvent: ((KeyEventWrapper) -> Boolean)?,
    val onKeyEvent: ((KeyEventWrapper) -> Boolean)?,
) : ModifierNodeElement<KeyEventNode>(

    ) {
    override fun create(): KeyEventNode {
        val node = KeyEventNode(0)
        node.onPreviewKeyEvent = onPreviewKeyEvent
        node.onKeyEvent = onKeyEvent
        return node
    }

    override fun update(node: KeyEventNode) {
        node.onPreviewKeyEvent = onPreviewKeyEvent
        node.onKeyEvent = onKeyEvent

    }

    /**
     * Lambdas are compared by identity, so a freshly allocated lambda makes Compose see a changed
     * element and call update.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyEventNodeElement) return false
        if (onPreviewKeyEvent !== other.onPreviewKeyEvent) return false
        return onKeyEvent === other.onKeyEvent
    }

    override fun hashCode(): Int =
        (onPreviewKeyEvent?.hashCode() ?: 0) * 31 + (onKeyEvent?.hashCode() ?: 0)
}
