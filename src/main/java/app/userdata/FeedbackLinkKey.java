/*
 * Singleton string config key "feedback_link", printed as "FeedbackLink"; any two FeedbackLinkKey
 * objects are equal regardless of key string.
 */
package app.userdata;

public final class FeedbackLinkKey extends StringConfigKey {

    public static final FeedbackLinkKey FEEDBACK_LINK = new FeedbackLinkKey("feedback_link");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof FeedbackLinkKey);
    }

    @Override
    public final int hashCode() {
        return -2013494079;
    }

    @Override
    public final String toString() {
        return "FeedbackLink";
    }

    public FeedbackLinkKey(String key) {
        super(key);
    }
}
