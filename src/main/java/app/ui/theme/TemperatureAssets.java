/*
 * Holds two resource ids, an icon and a ruler image, which the factory assigns to each temperature
 * level. Equality and hashing both use the two ints.
 */
package app.ui.theme;

public final class TemperatureAssets {
    public final int icon;
    public final int ruler;

    public TemperatureAssets(int icon, int ruler) {
        this.icon = icon;
        this.ruler = ruler;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof TemperatureAssets) {
                TemperatureAssets temperatureAssets = (TemperatureAssets) other;
                if (this.icon != temperatureAssets.icon || this.ruler != temperatureAssets.ruler) {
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
        // The hash is icon*31 + ruler, so icon 1 and ruler 2 give 33.
        return Integer.hashCode(this.ruler) + (Integer.hashCode(this.icon) * 31);
    }

    public final String toString() {
        return "PB610TemperatureAssets(icon=" + this.icon + ", ruler=" + this.ruler + ")";
    }
}
