/*
 * String config key whose stored name differs from its toString label; all HomeEmailKey instances
 * are equal by type and share one hash.
 */
package app.userdata;

public final class HomeEmailKey extends StringConfigKey {

    public static final HomeEmailKey HOME_EMAIL = new HomeEmailKey("dratanex_home_email");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof HomeEmailKey);
    }

    @Override
    public final int hashCode() {
        return -98749683;
    }

    @Override
    public final String toString() {
        return "AcmeHomeEmail";
    }

    public HomeEmailKey(String key) {
        super(key);
    }
}
