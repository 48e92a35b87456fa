/*
 * Holds one shared vector icon in a static field, null until assigned.
 */
package compose.icons;

public final class IconHolderC2 {

    public static androidx.compose.ui.graphics.vector.ImageVector icon;
}
