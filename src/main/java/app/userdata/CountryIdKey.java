/*
 * String config key "countryId" held in COUNTRY_ID; any CountryIdKey equals any other regardless
 * of the key it was built with.
 */
package app.userdata;

public final class CountryIdKey extends StringConfigKey {

    public static final CountryIdKey COUNTRY_ID = new CountryIdKey("countryId");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof CountryIdKey);
    }

    @Override
    public final int hashCode() {
        return 177800943;
    }

    @Override
    public final String toString() {
        return "CountryId";
    }

    public CountryIdKey(String key) {
        super(key);
    }
}
