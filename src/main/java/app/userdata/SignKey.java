/*
 * String config key "sign" exposed as SIGN; instances are equal by class only and share a constant
 * hash.
 */
package app.userdata;

public final class SignKey extends StringConfigKey {

    public static final SignKey SIGN = new SignKey("sign");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof SignKey);
    }

    @Override
    public final int hashCode() {
        return 1685540771;
    }

    @Override
    public final String toString() {
        return "Sign";
    }

    public SignKey(String key) {
        super(key);
    }
}
