/*
 * Gson factory that builds a MapTypeAdapter for any Map type and returns null for other types, so
 * Gson tries other factories. It resolves the key and value types, fetches their adapters from
 * Gson, and takes the map instance from the constructor factory.
 */
package data.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.GsonTypes;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import json.factory.ConstructorConstructor2;

public final class MapTypeAdapterFactory implements TypeAdapterFactory {

    public final ConstructorConstructor2 constructorFactory;
    public MapTypeAdapterFactory(ConstructorConstructor2 constructorFactory) {
        super();
        this.constructorFactory = constructorFactory;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        Class rawType = typeToken.getRawType();
        if(!Map.class.isAssignableFrom(rawType)) {
            return null;
        }

        // For Map<String, Integer> this yields {String, Integer}: index 0 is the key type and
        // index 1 the value type.
        Type[] mapKeyAndValueTypes = GsonTypes.getMapKeyAndValueTypes(type, GsonTypes.getRawType(type));
        TypeAdapter keyAdapter;
        Type keyType = mapKeyAndValueTypes[0];
        // Boolean keys arrive as property names, so they get Gson's adapter that reads and writes
        // booleans in string form.
        if (keyType != boolean.class && keyType != Boolean.class) {
            keyAdapter = gson.getAdapter(TypeToken.get(keyType));
        } else {
            keyAdapter = TypeAdapters.BOOLEAN_AS_STRING;
        }
        TypeAdapter typeAdapter = gson.getAdapter(TypeToken.get(mapKeyAndValueTypes[1]));
        ObjectConstructor objectConstructor = this.constructorFactory.get(gson, typeToken);
        MapTypeAdapter mapTypeAdapter = new MapTypeAdapter(gson, mapKeyAndValueTypes[0], keyAdapter, mapKeyAndValueTypes[1], typeAdapter, objectConstructor);
        mapTypeAdapter.typeToken = typeToken;
        // Reports from this adapter show a null field name.
        mapTypeAdapter.fieldName = null;
        return mapTypeAdapter;
    }
}
