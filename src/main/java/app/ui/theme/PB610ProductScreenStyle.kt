package app.ui.theme

/**
 * Background and screen layers are styled independently of each other.
 */
data class PB610ProductScreenStyle(
    val background: ProductScreenLayerStyle,
    val screen: ProductScreenLayerStyle
)
