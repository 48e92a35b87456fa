/*
 * Kinds print and hash by their simple class name, e.g. "ClassKind".
 */
package app.serial

abstract class SerialKind {
    final override fun hashCode(): Int = toString().hashCode()
    final override fun toString(): String {
        val compactString = this::class.simpleName!!
        return compactString
    }

    object ClassKind : SerialKind()
    object ObjectKind : SerialKind()
}
