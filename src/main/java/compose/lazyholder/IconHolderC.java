/*
 * Holds one shared vector icon in a static field, null until assigned.
 */
package compose.lazyholder;

public final class IconHolderC {

    public static androidx.compose.ui.graphics.vector.ImageVector icon;
}
