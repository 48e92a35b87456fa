// Stand-in for GsonFactory's runtime-type adapter wrapper (GsonFactory is served by no registry here):
// reads through the declared adapter, writes a value through the adapter of its runtime class where
// the declared type is only Object or a type variable.
package data.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public final class TypeAdapterRuntimeWrapper {
    public final TypeAdapter delegate;
    private final Gson context;
    private final Type type;

    public TypeAdapterRuntimeWrapper(Gson context, TypeAdapter delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public void write(JsonWriter writer, Object value) throws IOException {
        TypeAdapter adapter = delegate;
        if (value != null && (type == Object.class || type instanceof TypeVariable)) {
            adapter = context.getAdapter(TypeToken.get(value.getClass()));
        }
        adapter.write(writer, value);
    }
}
