/*
 * Gson adapter that reads a JSON array into a collection made by the supplied constructor, and
 * writes a collection back as an array. Reading is lenient: a null or non-array value yields an
 * empty collection instead of an error, and an element whose adapter throws
 * IllegalArgumentException is dropped. Problems are reported only while AppJsonLogger.reporter is
 * set. The creating factory fills in typeToken and fieldName, which only label those reports.
 */
package data.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dratanex.iot.connect.startup.JsonErrorReporter;

import jsonlog.AppJsonLogger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

public final class CollectionTypeAdapter<E> extends TypeAdapter<Collection<E>> {
    public final TypeAdapterRuntimeWrapper elementAdapter;
    public final ObjectConstructor<? extends Collection<E>> constructor;

    public CollectionTypeAdapter(Gson context, Type elementType, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
        super();
        this.elementAdapter = new TypeAdapterRuntimeWrapper(context, elementTypeAdapter, elementType);
        this.constructor = constructor;
    }

    public Collection<E> read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        // Built before the token is checked, so null and mismatched input both return this empty
        // collection, never null.
        Collection<E> collection = this.constructor.construct();
        if(token == JsonToken.NULL) {
            reader.nextNull();
        } else if(token == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while(reader.hasNext()) {
                JsonToken itemToken = null;
                try {
                    // Peeked before reading, so the report can name the token this item started
                    // with.
                    itemToken = reader.peek();
                    // Reads through the delegate directly, unlike write, which goes through the
                    // wrapper.
                    collection.add((E) this.elementAdapter.delegate.read(reader));
                }
                catch(IllegalArgumentException e) {
                    e.printStackTrace();
                    // The element is not added. The message goes to JsonErrorReporter, but only
                    // when AppJsonLogger.reporter is set.
                    if(AppJsonLogger.reporter != null) {
                        TypeToken adapterToken = this.typeToken;
                        String name = this.fieldName;
                        StringBuilder message = new StringBuilder();
                        message.append("解析 List 异常：");
                        message.append(adapterToken);
                        message.append("#");
                        message.append(name);
                        message.append("，后台返回的条目类型为：");
                        message.append(itemToken);
                        JsonErrorReporter.report(message.toString());
                    }
                }
            }

            reader.endArray();
        } else {
            // Consumes the whole unexpected value so the reader stays positioned for the caller.
            reader.skipValue();
            if(AppJsonLogger.reporter != null) {
                AppJsonLogger.reporter.onTypeMismatch(this.typeToken, this.fieldName, token);
            }
        }

        return collection;
    }

    public void write(JsonWriter writer, Collection<E> value) throws IOException {
        Collection collection = (Collection)value;
        // A null collection is written as JSON null, not as an empty array.
        if(collection == null) {
            writer.nullValue();
        } else {
            writer.beginArray();
            Iterator iterator = collection.iterator();
            while(iterator.hasNext()) {
                this.elementAdapter.write(writer, ((Object)iterator.next()));
            }

            writer.endArray();
        }
    }

    public TypeToken<?> typeToken;
    public String fieldName;
}
