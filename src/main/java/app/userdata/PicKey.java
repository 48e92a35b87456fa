/*
 * Singleton string config key "pic"; any PicKey equals any other and hashes to one constant.
 */
package app.userdata;

public final class PicKey extends StringConfigKey {

    public static final PicKey PIC = new PicKey("pic");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof PicKey);
    }

    @Override
    public final int hashCode() {
        return -361272604;
    }

    @Override
    public final String toString() {
        return "Pic";
    }

    public PicKey(String key) {
        super(key);
    }
}
