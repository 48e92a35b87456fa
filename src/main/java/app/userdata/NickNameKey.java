/*
 * String config key "nickName" exposed as a singleton; instances are equal by class alone with a
 * fixed hash.
 */
package app.userdata;

public final class NickNameKey extends StringConfigKey {

    public static final NickNameKey NICK_NAME = new NickNameKey("nickName");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof NickNameKey);
    }

    @Override
    public final int hashCode() {
        return -1527633036;
    }

    @Override
    public final String toString() {
        return "NickName";
    }

    public NickNameKey(String key) {
        super(key);
    }
}
