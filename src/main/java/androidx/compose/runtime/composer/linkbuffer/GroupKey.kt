/*
 * Identifies an AbstractEncoder by its parent and index; two keys are equal exactly when both
 * match, and equal keys hash alike.
 */
package androidx.compose.runtime.composer.linkbuffer

import app.webview.compat.AbstractEncoder

class GroupKey(
    val parent: AbstractEncoder,
    val index: Int,
) : AbstractEncoder() {
    override fun equals(other: Any?): Boolean =
        other is GroupKey && other.parent == parent && other.index == index

    override fun hashCode(): Int = index * 31 + parent.hashCode()
}
