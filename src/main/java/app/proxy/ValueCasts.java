/*
 * Converts loosely typed values, mapping null to a neutral result and throwing ClassCastException
 * for any other type that does not match.
 */
package app.proxy;

import java.util.regex.Pattern;

public final class ValueCasts {

    public static final int NONE = 0;

    static {
        Pattern.compile("\\[\\]");
    }

    /**
     * Null gives NONE (0); any Number is narrowed with intValue, so 3.9 becomes 3 and large longs
     * wrap.
     */
    public static int toInt(Object value) {
        if (value == null) {
            return NONE;
        }
        if (!(value instanceof Number)) {
            throw new ClassCastException(value.getClass().getName() + " can not be converted to int");
        }
        return ((Number) value).intValue();
    }

    /**
     * Null is passed through as null, and only an actual String instance is returned.
     */
    public static String asString(Object value) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof String)) {
            throw new ClassCastException(value.getClass().getName() + " can not be converted to boolean");
        }
        return (String) value;
    }
}
