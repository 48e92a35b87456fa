/*
 * Holds a background drawable id and a leading icon id for one warning level, and compares objects
 * on those two fields only.
 */
package app.ui.theme;

import com.dratanex.iot.connect.R;

public final class WarningAssets {
    public final int background;
    public final int leadingIcon;

    public WarningAssets(int background, int leadingIcon) {
        this.background = background;
        this.leadingIcon = leadingIcon;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WarningAssets)) {
            return false;
        }
        WarningAssets warningAssets = (WarningAssets) other;
        if (this.background != warningAssets.background) {
            return false;
        }
        return this.leadingIcon == warningAssets.leadingIcon;
    }

    /**
     * The two constants added inside the chain are the same for every instance, so the hash still
     * varies only with background and leadingIcon and stays consistent with equals.
     */
    @Override
    public final int hashCode() {
        // trailing icon and text color are fixed and still take part in the hash
        return Integer.hashCode(R.color.white) + (Integer.hashCode(R.mipmap.pb610_stateicon_question) + (Integer.hashCode(this.leadingIcon) + Integer.hashCode(this.background) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "PB610WarningAssets(background=" + this.background + ", leadingIcon=" + this.leadingIcon + ", trailingIcon=2131689667, textColor=2131035421)";
    }
}
