/*
 * Singleton string config key "country"; equality and hash depend only on the class, never on the
 * stored key.
 */
package app.userdata;

public final class CountryKey extends StringConfigKey {

    public static final CountryKey COUNTRY = new CountryKey("country");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof CountryKey);
    }

    @Override
    public final int hashCode() {
        return -1872438604;
    }

    @Override
    public final String toString() {
        return "Country";
    }

    public CountryKey(String key) {
        super(key);
    }
}
