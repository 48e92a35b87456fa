/*
 * Singleton string config key "env"; every EnvKey instance is equal to every other and hashes
 * alike.
 */
package app.userdata;

public final class EnvKey extends StringConfigKey {

    public static final EnvKey ENV = new EnvKey("env");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof EnvKey);
    }

    @Override
    public final int hashCode() {
        return 727272203;
    }

    @Override
    public final String toString() {
        return "Env";
    }

    public EnvKey(String key) {
        super(key);
    }
}
