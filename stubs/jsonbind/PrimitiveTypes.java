// Stand-in for GsonFactory's primitive-type list (GsonFactory is served by no registry here):
// the types that its collection and map factories leave to Gson's own adapters.
package jsonbind;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class PrimitiveTypes {
    public static final Set<Class<?>> types = new HashSet<>(Arrays.<Class<?>>asList(
            boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class,
            Boolean.class, Byte.class, Character.class, Short.class, Integer.class, Long.class, Float.class, Double.class,
            String.class));

    private PrimitiveTypes() {
    }
}
