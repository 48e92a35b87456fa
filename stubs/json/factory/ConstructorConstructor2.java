// Stand-in for GsonFactory's constructor lookup (GsonFactory, a JSON library no registry here serves):
// hands on to Gson's own ConstructorConstructor. Only the member data/json calls.
package json.factory;

import com.google.gson.Gson;
import com.google.gson.ReflectionAccessFilter;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;

public final class ConstructorConstructor2 {
    private final com.google.gson.internal.ConstructorConstructor constructors =
            new com.google.gson.internal.ConstructorConstructor(Collections.emptyMap(), true, Collections.<ReflectionAccessFilter>emptyList());

    public <T> ObjectConstructor<T> get(Gson gson, TypeToken<T> typeToken) {
        return constructors.get(typeToken);
    }
}
