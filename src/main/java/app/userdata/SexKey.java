/*
 * Singleton string config key "sex"; every SexKey instance compares equal and shares one hash.
 */
package app.userdata;

public final class SexKey extends StringConfigKey {

    public static final SexKey SEX = new SexKey("sex");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof SexKey);
    }

    @Override
    public final int hashCode() {
        return -361269824;
    }

    @Override
    public final String toString() {
        return "Sex";
    }

    public SexKey(String key) {
        super(key);
    }
}
