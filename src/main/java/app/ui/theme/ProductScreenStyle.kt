package app.ui.theme

/**
 * Background and screen layers are styled independently of each other.
 */
data class ProductScreenStyle(
    val background: ProductScreenLayerStyle,
    val screen: ProductScreenLayerStyle
)
