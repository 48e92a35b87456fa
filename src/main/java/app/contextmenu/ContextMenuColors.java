/*
 * Immutable value holder for the five packed Compose color values of a context menu, with value
 * equality, hashing and a readable string form. equals and hashCode both cover all five fields, so
 * two instances built from the same colors compare equal and hash alike.
 */
package app.contextmenu;

import android.support.v4.media.b_2;

import androidx.compose.ui.graphics.Color;

import logutil.ErrorLog;

public final class ContextMenuColors {
    /**
     * Each field is a Compose Color kept in its packed long form.
     */
    public final long backgroundColor;
    public final long disabledIconColor;
    public final long disabledTextColor;
    public final long iconColor;
    public final long textColor;

    public ContextMenuColors(long backgroundColor, long textColor,
                             long iconColor, long disabledTextColor, long disabledIconColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.iconColor = iconColor;
        this.disabledTextColor = disabledTextColor;
        this.disabledIconColor = disabledIconColor;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof ContextMenuColors)) {
            return false;
        }
        ContextMenuColors specializedColors = (ContextMenuColors) other;
        // Fields are compared one by one through Color's equality on the packed values, and the
        // first mismatch returns false.
        if (!Color.m1635equalsimpl0(this.backgroundColor, specializedColors.backgroundColor)) {
            return false;
        }
        if (!Color.m1635equalsimpl0(this.textColor, specializedColors.textColor)) {
            return false;
        }
        if (!Color.m1635equalsimpl0(this.iconColor, specializedColors.iconColor)) {
            return false;
        }
        if (!Color.m1635equalsimpl0(this.disabledTextColor, specializedColors.disabledTextColor)) {
            return false;
        }
        return Color.m1635equalsimpl0(this.disabledIconColor, specializedColors.disabledIconColor);
    }

    public final int hashCode() {
        // Starts from backgroundColor's hash times 31, feeds textColor, iconColor and
        // disabledTextColor through b_2.f with 31, then adds disabledIconColor's hash.
        return Long.hashCode(this.disabledIconColor) +
                b_2.f(b_2.f(b_2.f(Long.hashCode(this.backgroundColor) * 31, 31, this.textColor), 31, this.iconColor), 31, this.disabledTextColor);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("ContextMenuColors(backgroundColor=");
        // Each call gets a color and the label of the field after it; disabledIconColor has no
        // following label, so it is appended directly before the closing parenthesis.
        ErrorLog.appendColor(this.backgroundColor, ", textColor=", builder);
        ErrorLog.appendColor(this.textColor, ", iconColor=", builder);
        ErrorLog.appendColor(this.iconColor, ", disabledTextColor=", builder);
        ErrorLog.appendColor(this.disabledTextColor, ", disabledIconColor=", builder);
        builder.append((Object) Color.m1641toStringimpl(this.disabledIconColor));
        builder.append(')');
        return builder.toString();
    }
}
