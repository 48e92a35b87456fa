/*
 * String config key "home_view_mode" whose singleton passes "BIG_CARD" as the default value to the
 * superclass; equality ignores both strings and depends only on class.
 */
package app.userdata;

public final class HomeViewModeKey extends StringConfigKey {

    public static final HomeViewModeKey HOME_VIEW_MODE = new HomeViewModeKey("home_view_mode", "BIG_CARD");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof HomeViewModeKey);
    }

    @Override
    public final int hashCode() {
        return -856165163;
    }

    @Override
    public final String toString() {
        return "HomeViewMode";
    }

    public HomeViewModeKey(String key, String defaultV) {
        super(key, defaultV);
    }
}
