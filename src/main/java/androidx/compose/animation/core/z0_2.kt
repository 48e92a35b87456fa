/*
 * Wraps another spec together with a Long b. Converting asks the wrapped spec to convert and packs
 * its result with b into an a1_2, and equality and hash use both values.
 */
package androidx.compose.animation.core

@Suppress("ClassName")
class z0_2<T>(
    a: a0_2<T>,
    @JvmField public val b: Long
) : h<T> {
    @JvmField
    public val a: h<T> = a

    override fun <V : o_2> a(converter: u1_2<T, V>): y1_2<V> {
        return a1_2(
            a.a(converter),
            b
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is z0_2<*>) {
            return false
        }
        return other.b == b && other.a == a
    }
    override fun hashCode(): Int {
        return a.hashCode() * 31 + b.hashCode()
    }
}
