/*
 * Base for range lookups over a text kept in a: subclasses implement a and d to return a range for
 * a position, and ranges are reported through b.
 */
package androidx.compose.animation.core

abstract class p0_2 {
    /** Text the ranges refer to; read through [c]. */
    @JvmField
    var a: Any? = null

    /** Two-element range buffer reused by [b]. */
    @JvmField
    var b: Any? = null

    constructor() {
        b = IntArray(2)
    }

    constructor(i: Int)

    open fun b(start: Int, end: Int): IntArray? {
        // b(3, 3) gives null, while b(2, 5) returns the shared buffer holding [2, 5], which the
        // next successful call overwrites.
        if (start >= 0 && end >= 0 && start != end) {
            val buffer = b as IntArray
            buffer[0] = start
            buffer[1] = end
            return buffer
        }
        return null
    }

    open fun c(): String {
        val text = a as String?
            ?: throw UninitializedPropertyAccessException("lateinit property text has not been initialized")
        return text
    }

    abstract fun a(current: Int): IntArray?

    abstract fun d(current: Int): IntArray?
}
