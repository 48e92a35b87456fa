/*
 * Groups the assets the dashboard draws: temperature assets keyed by temperature level, warning
 * assets keyed by warning level, and the port and common-setting assets. The two maps are stored
 * as Object, so equals, hashCode and toString fall through to the map's own methods.
 * DashboardThemeFactory.createDashboardTheme fills every field.
 */
package app.ui.theme;

import com.dratanex.iot.connect.ui.dev.theme.PB610TemperatureLevel;
import com.dratanex.iot.connect.ui.dev.theme.PB610WarningLevel;

import java.util.Map;

public final class DashboardTheme {
    /**
     * Holds the map given as the first constructor argument. Its declared type is Object, so a
     * reader must cast it back to the map type before looking up a level.
     */
    public final Object temperatureAssets;
    public final PortAssets portAssets;
    public final CommonSettingAssets commonSettingAssets;
    public final Object warningAssets;

    public DashboardTheme(Map<PB610TemperatureLevel, TemperatureAssets> temperatureAssets, PortAssets portAssets, CommonSettingAssets commonSettingAssets, Map<PB610WarningLevel, WarningAssets> warningAssets) {
        this.temperatureAssets = temperatureAssets;
        this.portAssets = portAssets;
        this.commonSettingAssets = commonSettingAssets;
        this.warningAssets = warningAssets;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DashboardTheme) {
                DashboardTheme dashboardTheme = (DashboardTheme) other;
                // Every field is dereferenced without a null check, so all four must be non-null
                // for equals, and likewise hashCode, to return normally.
                if (!this.temperatureAssets.equals(dashboardTheme.temperatureAssets)) {
                    return false;
                }
                if (!this.portAssets.equals(dashboardTheme.portAssets)) {
                    return false;
                }
                if (!this.commonSettingAssets.equals(dashboardTheme.commonSettingAssets)) {
                    return false;
                }
                if (!this.warningAssets.equals(dashboardTheme.warningAssets)) {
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
        // The result is ((t*31 + p)*31 + c)*31 + w. With field hashes t=1, p=2, c=3 and w=4:
        // (31+2)*31 = 1023, plus 3 is 1026, times 31 is 31806, plus 4 gives 31810.
        int hashCode = this.temperatureAssets.hashCode() * 31;
        return this.warningAssets.hashCode() + ((this.commonSettingAssets.hashCode() + ((this.portAssets.hashCode() + hashCode) * 31)) * 31);
    }

    public final String toString() {
        return "PB610DashboardTheme(temperatureAssets=" + this.temperatureAssets + ", portAssets=" + this.portAssets + ", commonSettingAssets=" + this.commonSettingAssets + ", warningAssets=" + this.warningAssets + ")";
    }
}
