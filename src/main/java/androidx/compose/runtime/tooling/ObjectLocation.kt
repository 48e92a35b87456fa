/*
 * Pairs a group number with a data offset that may be null.
 */
package androidx.compose.runtime.tooling

data class ObjectLocation(
    val group: Int,
    val dataOffset: Int?,
) {
}
