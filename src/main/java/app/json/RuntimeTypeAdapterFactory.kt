/*
 * Lets Gson read and write DeviceExtra subclasses polymorphically by keeping a string label in a
 * named JSON field. registerSubtype fills two maps, one from label to class and one from class to
 * label. create copies them into per-subtype delegate adapters, so read routing only knows the
 * subtypes registered before create ran. On read the label is taken out of the object and picks
 * the delegate. On write the label is added to the delegate's output.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.dratanex.care.domain.model.extra.impl.DeviceExtra
import logging.AppLogger

private const val TAG = "RuntimeTypeAdapterFactory"

class RuntimeTypeAdapterFactory<T>(
    private val typeFieldName: String,
) : TypeAdapterFactory {
    /**
     * Set to DeviceExtra whatever T is, so create only answers for DeviceExtra and its subclasses.
     */
    private val baseType: Class<T> = DeviceExtra::class.java as Class<T>
    /**
     * Kept in step with subtypeToLabel by registerSubtype, giving a one-to-one label/class
     * pairing.
     */
    private val labelToSubtype = mutableMapOf<String, Class<*>>()
    private val subtypeToLabel = mutableMapOf<Class<*>, String>()

    /**
     * 注册一个子类型和对应的名称
     * @param type 子类型类
     * @param label 类型名称，用于序列化/反序列化时标识类型
     * @throws IllegalArgumentException 如果类型或名称已注册过
     */
    fun registerSubtype(type: Class<*>, label: String) {
        // A clash in either direction is rejected, so neither a label nor a class can be bound
        // twice.
        if (labelToSubtype.containsKey(label) || subtypeToLabel.containsKey(type)) {
            throw IllegalArgumentException("类型 $label 或子类 $type 已经注册过了")
        }
        labelToSubtype[label] = type
        subtypeToLabel[type] = label
        AppLogger.i(TAG, "注册子类型: $label -> ${type.simpleName}")
    }

    override fun <R : Any> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        // Returning null lets Gson fall through to other factories for unrelated types.
        if (!baseType.isAssignableFrom(type.rawType)) {
            return null
        }
        val labelToDelegate = mutableMapOf<String, TypeAdapter<Any>>()
        val subtypeToDelegate = mutableMapOf<Class<*>, TypeAdapter<Any>>()
        // getDelegateAdapter skips this factory, so a subtype's delegate does not recurse back
        // into SubtypeAdapter.
        labelToSubtype.forEach { (label, subtype) ->
            val delegate = gson.getDelegateAdapter(this, TypeToken.get(subtype)) as TypeAdapter<Any>
            labelToDelegate[label] = delegate
            subtypeToDelegate[subtype] = delegate
        }
        return SubtypeAdapter(gson, this, labelToDelegate, subtypeToDelegate).nullSafe() as TypeAdapter<R>
    }

    private inner class SubtypeAdapter(
        private val gson: Gson,
        private val factory: RuntimeTypeAdapterFactory<*>,
        private val labelAdapters: Map<String, TypeAdapter<Any>>,
        private val typeAdapters: Map<Class<*>, TypeAdapter<Any>>
    ) : TypeAdapter<Any>() {
        override fun read(reader: JsonReader): Any? {
            // The whole object is parsed first because the type field may appear after other
            // fields.
            val jsonElement = gson.fromJson<JsonElement>(reader, JsonElement::class.java)
            if (jsonElement == null) return null
            if (!jsonElement.isJsonObject) {
                AppLogger.e(TAG, "期望 JsonObject，但得到了 ${jsonElement.javaClass.simpleName}")
                return null
            }
            val jsonObject = jsonElement.asJsonObject
            // Removed, so the delegate receives only the subtype's own fields.
            val typeJsonElement = jsonObject.remove(factory.typeFieldName)
            if (typeJsonElement == null) {
                AppLogger.e(TAG, "缺少类型字段: ${factory.typeFieldName}, json: $jsonObject")
                return null
            }
            val typeLabel = typeJsonElement.asString
            val delegate = labelAdapters[typeLabel]
            if (delegate == null) {
                AppLogger.e(TAG, "未知的类型标签: $typeLabel, 已注册的类型: ${labelAdapters.keys}")
                return null
            }
            // With typeFieldName "kind" and label "x" registered, {"kind":"x","a":1} reaches the
            // delegate as {"a":1}.
            return delegate.fromJsonTree(jsonObject)
        }

        override fun write(writer: JsonWriter, value: Any?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            // Lookup uses the exact runtime class, so a subclass of a registered subtype falls to
            // the fallback below.
            val subtypeClass = value.javaClass
            val label = factory.subtypeToLabel[subtypeClass]
            val delegate = typeAdapters[subtypeClass]
            if (label == null || delegate == null) {
                AppLogger.i(TAG, "未注册的类型: ${subtypeClass.simpleName}, 使用默认序列化")
                // This output carries no type field.
                gson.getDelegateAdapter(factory, TypeToken.get(subtypeClass)).write(writer, value)
                return
            }
            val jsonObject = delegate.toJsonTree(value).asJsonObject
            // An existing field with the same name is kept and not overwritten by the label.
            if (!jsonObject.has(factory.typeFieldName)) {
                jsonObject.add(factory.typeFieldName, JsonPrimitive(label))
            }
            gson.toJson(jsonObject, writer)
        }
    }
}
