/*
 * Singleton boolean config key "is_first_notify", printed as "IsFirstNotify"; two instances built
 * with different keys would still compare equal.
 */
package app.userdata;

public final class IsFirstNotifyKey extends BooleanConfigKey {

    public static final IsFirstNotifyKey IS_FIRST_NOTIFY = new IsFirstNotifyKey("is_first_notify");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof IsFirstNotifyKey);
    }

    @Override
    public final int hashCode() {
        return 491712353;
    }

    @Override
    public final String toString() {
        return "IsFirstNotify";
    }

    public IsFirstNotifyKey(String key) {
        super(key);
    }
}
