/*
 * Modifier element that creates and updates an f_2 node from a colour, an optional brush, the
 * constant 1.0f in c and a shape. a() builds a fresh node from these fields. c() copies them onto
 * an existing node, calls U on the layout node only when the shape changed, and calls m_2.a on
 * every update. equals and hashCode cover the colour, brush, c and shape, but not the inspector
 * lambda.
 */
package androidx.compose.foundation

internal class e_2(
    color: Long,
    brush: androidx.compose.ui.graphics.o0_2?,
    shape: androidx.compose.ui.graphics.a1_2,
    inspectorInfo: Function1<androidx.compose.ui.platform.z0_2, Unit>,
    defaults: Int
) : androidx.compose.ui.node.g0_2<androidx.compose.ui.h.c_2>() {

    // Bits of [defaults] select the default color (1) and a null brush (2).
    @JvmField
    val a: Long = if ((defaults and 1) != 0) androidx.compose.ui.graphics.z_2.g else color

    /**
     * Bit 2 of defaults drops the brush. For example, defaults = 3 gives the default colour z_2.g
     * and a null brush.
     */
    @JvmField
    val b: androidx.compose.ui.graphics.t_2? = if ((defaults and 2) != 0) null else brush

    @JvmField
    val c: Float = 1.0f

    @JvmField
    val d: androidx.compose.ui.graphics.a1_2 = shape

    @JvmField
    val e: Function1<androidx.compose.ui.platform.z0_2, Unit> = inspectorInfo

    override fun a(): androidx.compose.ui.h.c_2 {
        val node = f_2()
        node.o = a
        node.p = b
        node.q = c
        node.r = d
        node.s = 9205357640488583168L
        return node
    }

    override fun c(node: androidx.compose.ui.h.c_2) {
        val backgroundNode = node as f_2
        backgroundNode.o = a
        backgroundNode.p = b
        backgroundNode.q = c

        val currentShape = backgroundNode.r
        val newShape = d
        if (currentShape != newShape) {
            backgroundNode.r = newShape
            androidx.compose.ui.node.f_2.f(backgroundNode).U()
        }

        androidx.compose.ui.node.m_2.a(backgroundNode)
    }

    override fun equals(other: Any?): Boolean {
        val otherElement = (other as? e_2) ?: return false
        // Colours are compared through z_2.c rather than by raw Long equality.
        return androidx.compose.ui.graphics.z_2.c(a, otherElement.a) &&
                b == otherElement.b &&
                c == otherElement.c &&
                d == otherElement.d
    }

    override fun hashCode(): Int {
        val colorHash = (a.hashCode() * 31 + (b?.hashCode() ?: 0)) * 31
        val alphaHash = android.support.v4.media.a_2.a(c, colorHash, 31)
        return d.hashCode() + alphaHash
    }
}
