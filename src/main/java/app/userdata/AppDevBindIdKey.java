/*
 * Singleton string config key registered under "AppDevBindId"; equality is by type alone, so any
 * two AppDevBindIdKey instances are equal and share one fixed hash.
 */
package app.userdata;

public final class AppDevBindIdKey extends StringConfigKey {

    public static final AppDevBindIdKey APP_DEV_BIND_ID = new AppDevBindIdKey("AppDevBindId");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof AppDevBindIdKey);
    }

    @Override
    public final int hashCode() {
        return 1971172986;
    }

    @Override
    public final String toString() {
        return "AppDevBindId";
    }

    public AppDevBindIdKey(String key) {
        super(key);
    }
}
