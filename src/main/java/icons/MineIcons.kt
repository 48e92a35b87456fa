package icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * The Mine menu icons (22 x 22, colour 0xFF1A1A1A). MineAbout is the path the tree builds
 * (androidx.activity.compose.l_2 kind 14); the art of the others is not in the tree: a plain
 * filled circle stands in for each.
 */
private val iconColor = SolidColor(Color(0xFF1A1A1A))

private fun icon(name: String, vararg strokes: Pair<String, Float>, fill: String? = null): ImageVector =
    ImageVector.Builder(name, 22.dp, 22.dp, 22f, 22f).apply {
        strokes.forEach { (d, width) ->
            addPath(PathParser().parsePathString(d).toNodes(), stroke = iconColor, strokeLineWidth = width)
        }
        fill?.let { addPath(PathParser().parsePathString(it).toNodes(), fill = iconColor) }
    }.build()

private const val PLACEHOLDER = "M11,4C14.866,4 18,7.134 18,11C18,14.866 14.866,18 11,18C7.134,18 4,14.866 4,11C4,7.134 7.134,4 11,4Z"

val MineAbout: ImageVector = icon(
    "MineAbout",
    "M11,20C15.971,20 20,15.971 20,11C20,6.029 15.971,2 11,2C6.029,2 2,6.029 2,11C2,15.971 6.029,20 11,20Z" to 1.6f,
    "M11,10V16" to 1.8f,
    fill = "M11,7.2C11.607,7.2 12.1,6.707 12.1,6.1C12.1,5.493 11.607,5 11,5C10.393,5 9.9,5.493 9.9,6.1C9.9,6.707 10.393,7.2 11,7.2Z",
)
val MineLanguage: ImageVector = icon("MineLanguage", fill = PLACEHOLDER)
val MinePermission: ImageVector = icon("MinePermission", fill = PLACEHOLDER)
val MineInfoProtection: ImageVector = icon("MineInfoProtection", fill = PLACEHOLDER)
val MineFeedback: ImageVector = icon("MineFeedback", fill = PLACEHOLDER)
