/*
 * Gson adapter that reads a map from either a JSON object or an array of [key, value] pairs, and
 * writes it back as a JSON object. Like the collection adapter, read never returns null: null and
 * mismatched input yield an empty map from the constructor. Bad entries are skipped and reported,
 * but only while AppJsonLogger.reporter is set. Keys are parsed with the key adapter on read but
 * written with String.valueOf.
 */
package data.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dratanex.iot.connect.startup.JsonErrorReporter;

import jsonlog.AppJsonLogger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

public final class MapTypeAdapter<K, V> extends TypeAdapter<Map<K, V>> {
    public final TypeAdapterRuntimeWrapper keyAdapter;
    public final TypeAdapterRuntimeWrapper valueAdapter;
    public final ObjectConstructor<? extends Map<K, V>> constructor;

    public MapTypeAdapter(Gson context, Type keyType, TypeAdapter<K> keyTypeAdapter, Type valueType, TypeAdapter<V> valueTypeAdapter, ObjectConstructor<? extends Map<K, V>> constructor) {
        super();
        this.keyAdapter = new TypeAdapterRuntimeWrapper(context, keyTypeAdapter, keyType);
        this.valueAdapter = new TypeAdapterRuntimeWrapper(context, valueTypeAdapter, valueType);
        this.constructor = constructor;
    }

    public Map<K, V> read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        Map<K, V> map = this.constructor.construct();
        if(token == JsonToken.NULL) {
            reader.nextNull();
        } else if(token == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while(reader.hasNext()) {
                if(reader.peek() == JsonToken.BEGIN_ARRAY) {
                    reader.beginArray();
                    map.put((K) this.keyAdapter.delegate.read(reader), (V) this.valueAdapter.delegate.read(reader));
                    reader.endArray();
                }
                else {
                    // Entries that are not pairs are skipped, and the report carries the map's
                    // opening token.
                    reader.skipValue();
                    if(AppJsonLogger.reporter != null) {
                        AppJsonLogger.reporter.onTypeMismatch(this.typeToken, this.fieldName, token);
                    }
                }
            }

            reader.endArray();
        } else if(token == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while(reader.hasNext()) {
                // Turns the property name into a value token so the key adapter can parse it; for
                // example, name "5" becomes key 5 for Integer keys.
                JsonReaderInternalAccess.INSTANCE.promoteNameToValue(reader);
                // Declared outside try so the report can show them. Both stay null if the key
                // itself failed, and then print as "null".
                JsonToken itemToken = null;
                K key = null;
                try {
                    key = (K) this.keyAdapter.delegate.read(reader);
                    itemToken = reader.peek();
                    // put replaces an earlier entry with an equal key, so a repeated name keeps
                    // its last value.
                    map.put(key, (V) this.valueAdapter.delegate.read(reader));
                }
                catch(IllegalArgumentException e) {
                    e.printStackTrace();
                    // Skip whatever the failed entry left unread, so the next entry starts at a name.
                    while(reader.peek() != JsonToken.NAME && reader.peek() != JsonToken.END_OBJECT) {
                        reader.skipValue();
                    }
                    if(AppJsonLogger.reporter != null) {
                        TypeToken adapterToken = this.typeToken;
                        String name = this.fieldName;
                        StringBuilder message = new StringBuilder();
                        message.append("解析 Map 异常：");
                        message.append(adapterToken);
                        message.append("#");
                        message.append(name);
                        message.append("，mapItemKey = ");
                        message.append(String.valueOf(key));
                        message.append("，后台返回的条目类型为：");
                        message.append(itemToken);
                        JsonErrorReporter.report(message.toString());
                    }
                }
            }

            reader.endObject();
        }
        else {
            // Any other token, such as a string, is consumed whole and the empty map is returned.
            reader.skipValue();
            if(AppJsonLogger.reporter != null) {
                AppJsonLogger.reporter.onTypeMismatch(this.typeToken, this.fieldName, token);
            }
        }

        return map;
    }

    public void write(JsonWriter writer, Map<K, V> value) throws IOException {
        Map map = (Map)value;
        if(map == null) {
            writer.nullValue();
        } else {
            // Always writes the object form, even for maps that were read from the pair array.
            writer.beginObject();
            Iterator iterator = map.entrySet().iterator();
            while(true) {
                if(!iterator.hasNext()) {
                    writer.endObject();
                    return;
                }

                Object entry = iterator.next();
                // Keys use String.valueOf, not the key adapter: key 5 is written as "5" and a null
                // key as "null".
                writer.name(String.valueOf(((Map.Entry)entry).getKey()));
                this.valueAdapter.write(writer, ((Map.Entry)entry).getValue());
            }
        }
    }

    public TypeToken<?> typeToken;
    public String fieldName;
}
