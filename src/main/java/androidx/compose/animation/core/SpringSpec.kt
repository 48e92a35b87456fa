/*
 * Describes a spring animation by its damping ratio, stiffness and optional visibility threshold,
 * and turns it into a vector-level spec for a given converter. Two specs are equal when all three
 * values match, and the hash mixes the same three values.
 */
package androidx.compose.animation.core

import android.support.v4.media.a_2

class SpringSpec<T>(
    @JvmField public val dampingRatio: Float = 1.0f,
    @JvmField public val stiffness: Float = 1500.0f,
    @JvmField public val visibilityThreshold: T? = null
) : a0_2<T> {
    @Suppress("UNCHECKED_CAST")
    override fun <V : o_2> a(converter: u1_2<T, V>): y1_2<V> {
        // With a null threshold no conversion runs and v stays null, which picks the shared-spring
        // branch below.
        val v = visibilityThreshold?.let { converter.a().invoke(it) as o_2 }
        // One spring per dimension of the threshold vector, or a single shared spring without one.
        val animations: p_2 = if (v != null) z1(v, dampingRatio, stiffness) else a2_2(dampingRatio, stiffness)
        val spec = k2_2()
        spec.a = e2<V>(animations)
        return spec as y1_2<V>
    }
    override fun equals(other: Any?): Boolean {
        if (other !is SpringSpec<*>) {
            return false
        }
        return other.dampingRatio == dampingRatio &&
            other.stiffness == stiffness &&
            other.visibilityThreshold == visibilityThreshold
    }
    override fun hashCode(): Int {
        val result = (visibilityThreshold?.hashCode() ?: 0) * 31
        return stiffness.hashCode() + a_2.a(dampingRatio, result, 31)
    }
}
