/*
 * Integer config key "firstVersionCode", built on IntConfigKey; every instance equals every other
 * FirstVersionCodeKey and returns the same constant hash.
 */
package app.userdata;

public final class FirstVersionCodeKey extends IntConfigKey {

    public static final FirstVersionCodeKey FIRST_VERSION_CODE = new FirstVersionCodeKey("firstVersionCode");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof FirstVersionCodeKey);
    }

    @Override
    public final int hashCode() {
        return -1078194173;
    }

    @Override
    public final String toString() {
        return "FirstVersionCode";
    }

    public FirstVersionCodeKey(String key) {
        super(key);
    }
}
