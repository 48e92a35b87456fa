/*
 * Boolean config key "is_ear_page" held in IS_EAR_PAGE; every IsEarPageKey instance is equal to
 * the others and shares one hash.
 */
package app.userdata;

public final class IsEarPageKey extends BooleanConfigKey {

    public static final IsEarPageKey IS_EAR_PAGE = new IsEarPageKey("is_ear_page");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof IsEarPageKey);
    }

    @Override
    public final int hashCode() {
        return -2020998067;
    }

    @Override
    public final String toString() {
        return "IsEarPage";
    }

    public IsEarPageKey(String key) {
        super(key);
    }
}
