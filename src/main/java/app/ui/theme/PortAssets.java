/*
 * Holds five icon resource ids for the port area: USB-C line, USB-C, USB-A, input and output.
 * Equality compares all five ints, and the hash folds the same five in declaration order, so equal
 * objects hash alike. The factory builds one set for each theme key.
 */
package app.ui.theme;

public final class PortAssets {
    public final int usbCLineIcon;
    public final int usbCIcon;
    public final int usbAIcon;
    public final int inputIcon;
    public final int outputIcon;

    public PortAssets(int usbCLineIcon, int usbCIcon, int usbAIcon, int inputIcon, int outputIcon) {
        this.usbCLineIcon = usbCLineIcon;
        this.usbCIcon = usbCIcon;
        this.usbAIcon = usbAIcon;
        this.inputIcon = inputIcon;
        this.outputIcon = outputIcon;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PortAssets) {
                PortAssets portAssets = (PortAssets) other;
                if (this.usbCLineIcon != portAssets.usbCLineIcon || this.usbCIcon != portAssets.usbCIcon || this.usbAIcon != portAssets.usbAIcon
                        || this.inputIcon != portAssets.inputIcon || this.outputIcon != portAssets.outputIcon) {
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
        // The hash expands to (((line*31 + c)*31 + a)*31 + in)*31 + out, and overflow wraps as
        // Java int arithmetic does. With every id equal to 1 it goes 32, 993, 30784, and ends at
        // 954305.
        return Integer.hashCode(this.outputIcon) + (Integer.hashCode(this.inputIcon) + (Integer.hashCode(this.usbAIcon) + (Integer.hashCode(this.usbCIcon) + Integer.hashCode(this.usbCLineIcon) * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PB610PortAssets(usbCLineIcon=");
        sb.append(this.usbCLineIcon);
        sb.append(", usbCIcon=");
        sb.append(this.usbCIcon);
        sb.append(", usbAIcon=");
        sb.append(this.usbAIcon);
        sb.append(", inputIcon=");
        sb.append(this.inputIcon);
        sb.append(", outputIcon=");
        return sb.append(this.outputIcon).append(")").toString();
    }
}
