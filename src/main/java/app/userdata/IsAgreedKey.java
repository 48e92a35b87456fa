/*
 * Boolean config key "isAgreed" on BooleanConfigKey; any IsAgreedKey equals any other and hashes
 * to the same constant.
 */
package app.userdata;

public final class IsAgreedKey extends BooleanConfigKey {

    public static final IsAgreedKey IS_AGREED = new IsAgreedKey("isAgreed");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof IsAgreedKey);
    }

    @Override
    public final int hashCode() {
        return 1710667172;
    }

    @Override
    public final String toString() {
        return "IsAgreed";
    }

    public IsAgreedKey(String key) {
        super(key);
    }
}
