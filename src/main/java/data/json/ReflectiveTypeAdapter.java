/*
 * Gson adapter that maps a JSON object onto the fields of a new instance, using boundFields keyed
 * by JSON name. It writes the fields back in that map's insertion order. Null input gives null,
 * and any other non-object value is skipped, reported and also gives null. A field whose read
 * throws IllegalArgumentException is reported and reading goes on, while state and access errors
 * abort the read.
 */
package data.json;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import jsonbind.JsonBoundField;
import jsonlog.AppJsonLogger;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class ReflectiveTypeAdapter<T> extends TypeAdapter<T> {
    public final ObjectConstructor<T> constructor;
    public final LinkedHashMap boundFields;

    public ReflectiveTypeAdapter(ObjectConstructor<T> constructor, LinkedHashMap boundFields) {
        super();
        this.constructor = constructor;
        this.boundFields = boundFields;
    }

    public T read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if(token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        if(token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            if(AppJsonLogger.reporter != null) {
                AppJsonLogger.reporter.onTypeMismatch(this.typeToken, this.fieldName, token);
            }

            return null;
        }

        Object instance = this.constructor.construct();
        reader.beginObject();
        while(reader.hasNext()) {
            // A name with no bound field, or with deserialization turned off, has its value
            // skipped so the next name is reached.
            JsonBoundField field = (JsonBoundField) this.boundFields.get(reader.nextName());
            if(field != null && field.deserialized) {
                // Peeked before read consumes it, so the report can name the value's token.
                JsonToken fieldToken = reader.peek();
                try {
                    field.read(reader, instance);
                }
                catch(IllegalStateException e) {
                    // State errors from the reader are rethrown as JsonSyntaxException, which ends
                    // the read.
                    throw new JsonSyntaxException(((Throwable)e));
                }
                catch(IllegalArgumentException e) {
                    e.printStackTrace();
                    if(AppJsonLogger.reporter != null) {
                        // Reported against the instance's runtime class rather than typeToken.
                        AppJsonLogger.reporter.onTypeMismatch(TypeToken.get(instance.getClass()), field.name, fieldToken);
                    }
                }
                catch(IllegalAccessException e) {
                    throw new AssertionError(((Throwable)e));
                }
            }
            else {
                reader.skipValue();
            }
        }

        reader.endObject();
        return (T) instance;
    }

    public void write(JsonWriter writer, T value) throws IOException {
        if(value == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();
        Iterator iterator = this.boundFields.values().iterator();
        while(true) {
            if(!iterator.hasNext()) {
                break;
            }

            Object field = iterator.next();
            try {
                // A false result leaves out both the name and the value for that field.
                if(!(((JsonBoundField)field).writeField(value))) {
                    continue;
                }

                // The name must be written before the value.
                writer.name(((JsonBoundField)field).name);
                ((JsonBoundField)field).write(writer, value);
            }
            catch(IllegalAccessException e) {
                throw new AssertionError(((Throwable)e));
            }
        }

        writer.endObject();
    }

    public TypeToken<?> typeToken;
    public String fieldName;
}
