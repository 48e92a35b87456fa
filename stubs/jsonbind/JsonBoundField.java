// Stand-in for GsonFactory's bound field (GsonFactory is served by no registry here): one field of
// an object, its JSON name and the adapter that reads and writes its value. Only what
// data.json.ReflectiveTypeAdapter calls.
package jsonbind;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

public final class JsonBoundField {
    public final String name;
    public final boolean serialized;
    public final boolean deserialized;
    private final Field field;
    private final TypeAdapter<Object> adapter;

    public JsonBoundField(String name, Field field, TypeAdapter<Object> adapter, boolean serialized, boolean deserialized) {
        this.name = name;
        this.field = field;
        this.adapter = adapter;
        this.serialized = serialized;
        this.deserialized = deserialized;
        field.setAccessible(true);
    }

    /** A field is written when it is serialized and does not hold the object itself. */
    public boolean writeField(Object value) throws IllegalAccessException {
        return serialized && field.get(value) != value;
    }

    public void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
        adapter.write(writer, field.get(value));
    }

    /** A null read leaves a primitive field as it is. */
    public void read(JsonReader reader, Object value) throws IOException, IllegalAccessException {
        Object fieldValue = adapter.read(reader);
        if (fieldValue != null || !field.getType().isPrimitive()) {
            field.set(value, fieldValue);
        }
    }
}
