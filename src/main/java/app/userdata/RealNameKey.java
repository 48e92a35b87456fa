/*
 * String config key "realName" held in REAL_NAME; equality is by class alone, independent of the
 * key string.
 */
package app.userdata;

public final class RealNameKey extends StringConfigKey {

    public static final RealNameKey REAL_NAME = new RealNameKey("realName");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof RealNameKey);
    }

    @Override
    public final int hashCode() {
        return 1837258799;
    }

    @Override
    public final String toString() {
        return "RealName";
    }

    public RealNameKey(String key) {
        super(key);
    }
}
