/*
 * Gson factory that builds a CollectionTypeAdapter for Collection types. It returns null for raw
 * types listed in PrimitiveTypes.types, for arrays and for anything that is not a Collection, so
 * Gson tries other factories. The element adapter comes from Gson itself, and the collection
 * instance comes from the constructor factory.
 */
package data.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.GsonTypes;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.Collection;

import json.factory.ConstructorConstructor2;
import jsonbind.PrimitiveTypes;

public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {

    public final ConstructorConstructor2 constructorFactory;
    public CollectionTypeAdapterFactory(ConstructorConstructor2 constructorFactory) {
        super();
        this.constructorFactory = constructorFactory;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        Class rawType = typeToken.getRawType();
        if(!PrimitiveTypes.types.contains(rawType)) {
            // Generic arrays such as List<String>[] and array classes are left to other factories.
            if(typeToken.getType() instanceof GenericArrayType) {
                return null;
            }

            if(typeToken.getType() instanceof Class) {
                Class typeClass = (Class)typeToken.getType();
                if(typeClass.isArray()) {
                    return null;
                }
            }

            if(!Collection.class.isAssignableFrom(rawType)) {
                return null;
            }

            // For List<String> this is String, whose adapter Gson resolves next.
            Type elementType = GsonTypes.getCollectionElementType(type, rawType);
            TypeAdapter<T> elementAdapter = (TypeAdapter<T>)gson.getAdapter(TypeToken.get(elementType));
            ObjectConstructor<T> constructor = (ObjectConstructor<T>) this.constructorFactory.get(gson, typeToken);
            CollectionTypeAdapter adapter = new CollectionTypeAdapter(gson, elementType, elementAdapter, constructor);
            adapter.typeToken = typeToken;
            // No field name is known at the factory level, so reports from this adapter show null
            // there.
            adapter.fieldName = null;
            return adapter;
        }

        return null;
    }
}
