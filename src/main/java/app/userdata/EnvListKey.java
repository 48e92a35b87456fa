/*
 * String config key "env_list" shown as "EnvList"; equality is decided by class alone, with a
 * constant hash.
 */
package app.userdata;

public final class EnvListKey extends StringConfigKey {

    public static final EnvListKey ENV_LIST = new EnvListKey("env_list");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof EnvListKey);
    }

    @Override
    public final int hashCode() {
        return -126160311;
    }

    @Override
    public final String toString() {
        return "EnvList";
    }

    public EnvListKey(String key) {
        super(key);
    }
}
