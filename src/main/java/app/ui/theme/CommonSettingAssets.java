/*
 * Holds three icon resource ids for a settings section, with equality, hashing and a text form.
 * DashboardThemeFactory builds one of these for each theme key and passes it into DashboardTheme.
 */
package app.ui.theme;

import com.dratanex.iot.connect.R;

public final class CommonSettingAssets {
    public final int chargingModeIcon;
    public final int screenSettingsIcon;
    public final int batteryInfoIcon;

    public CommonSettingAssets(int chargingModeIcon, int screenSettingsIcon, int batteryInfoIcon) {
        this.chargingModeIcon = chargingModeIcon;
        this.screenSettingsIcon = screenSettingsIcon;
        this.batteryInfoIcon = batteryInfoIcon;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CommonSettingAssets) {
                CommonSettingAssets commonSettingAssets = (CommonSettingAssets) other;
                // Equality compares only the three fields. The low-current icon folded into
                // hashCode is the same constant for every instance, so equal objects still get
                // equal hashes.
                if (this.chargingModeIcon != commonSettingAssets.chargingModeIcon
                        || this.screenSettingsIcon != commonSettingAssets.screenSettingsIcon
                        || this.batteryInfoIcon != commonSettingAssets.batteryInfoIcon) {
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
        // the low-current mode icon is fixed and still takes part in the hash
        return Integer.hashCode(this.batteryInfoIcon) + (Integer.hashCode(this.screenSettingsIcon) + (Integer.hashCode(R.mipmap.pb610_incharge_small) + Integer.hashCode(this.chargingModeIcon) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "PB610CommonSettingAssets(chargingModeIcon=" + this.chargingModeIcon + ", lowCurrentModeIcon=2131689639, screenSettingsIcon=" + this.screenSettingsIcon + ", batteryInfoIcon=" + this.batteryInfoIcon + ")";
    }
}
