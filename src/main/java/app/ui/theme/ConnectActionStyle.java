/*
 * Holds the style of the connection action for one connection state: two color resource ids, an
 * icon id and a fixed alpha of 1.0. The factory maps each of the three connection states to one of
 * these for each theme key.
 */
package app.ui.theme;

public final class ConnectActionStyle {
    public final int primaryColor;
    public final int secondaryColor;
    public final int icon;

    public ConnectActionStyle(int primaryColor, int secondaryColor, int icon) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            // The alpha term compares 1.0F with itself, which always yields 0, so only the three
            // int fields decide equality.
            if (other instanceof ConnectActionStyle) {
                ConnectActionStyle connectActionStyle = (ConnectActionStyle) other;
                // alpha is fixed at 1.0
                if (this.primaryColor != connectActionStyle.primaryColor || this.secondaryColor != connectActionStyle.secondaryColor
                        || this.icon != connectActionStyle.icon || Float.compare(1.0F, 1.0F) != 0) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds primaryColor, secondaryColor and icon in that order, multiplying by 31 at
        // each step. It then adds Float.hashCode(1.0F), a constant that shifts every hash alike
        // and so changes no collisions.
        return Float.hashCode(1.0F) + (Integer.hashCode(this.icon) + (Integer.hashCode(this.secondaryColor) + Integer.hashCode(this.primaryColor) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "PB610ConnectActionStyle(primaryColor=" + this.primaryColor + ", secondaryColor=" + this.secondaryColor + ", icon=" + this.icon + ", alpha=1.0)";
    }
}
