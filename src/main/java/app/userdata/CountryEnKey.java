/*
 * Singleton string config key for "countryEn"; instances compare equal purely by class and hash to
 * one constant.
 */
package app.userdata;

public final class CountryEnKey extends StringConfigKey {

    public static final CountryEnKey COUNTRY_EN = new CountryEnKey("countryEn");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof CountryEnKey);
    }

    @Override
    public final int hashCode() {
        return 177800829;
    }

    @Override
    public final String toString() {
        return "CountryEn";
    }

    public CountryEnKey(String key) {
        super(key);
    }
}
