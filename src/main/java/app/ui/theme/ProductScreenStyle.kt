/*
 * Pairs the background and screen layer styles, exposed to Java as plain fields.
 */
package app.ui.theme

data class ProductScreenStyle(
    @JvmField val background: ProductScreenLayerStyle,
    @JvmField val screen: ProductScreenLayerStyle
)
