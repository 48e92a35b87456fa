/*
 * String config key stored as "languageCode" while toString reports "CurrentLanguage"; all
 * instances are equal by class and share one hash.
 */
package app.userdata;

public final class CurrentLanguageKey extends StringConfigKey {

    public static final CurrentLanguageKey CURRENT_LANGUAGE = new CurrentLanguageKey("languageCode");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof CurrentLanguageKey);
    }

    @Override
    public final int hashCode() {
        return -571277245;
    }

    @Override
    public final String toString() {
        return "CurrentLanguage";
    }

    public CurrentLanguageKey(String key) {
        super(key);
    }
}
