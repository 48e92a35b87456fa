/*
 * String config key "countryCode" exposed as a singleton; equals ignores the key string, so every
 * CountryCodeKey matches every other one.
 */
package app.userdata;

public final class CountryCodeKey extends StringConfigKey {

    public static final CountryCodeKey COUNTRY_CODE = new CountryCodeKey("countryCode");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof CountryCodeKey);
    }

    @Override
    public final int hashCode() {
        return -508461571;
    }

    @Override
    public final String toString() {
        return "CountryCode";
    }

    public CountryCodeKey(String key) {
        super(key);
    }
}
