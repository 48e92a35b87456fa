package com.livefront.gsonkotlinadapter.util

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Modifier
import kotlin.reflect.KParameter

/**
 * Placeholder for a missing value: null for nullable types, zero or false for primitives, null for
 * everything else.
 */
val KParameter.defaultValue: Any?
    get() {
        if (type.isMarkedNullable) {
            return null
        }
        return when (type.classifier) {
            Boolean::class -> false
            Byte::class -> 0.toByte()
            Char::class -> 0.toChar()
            Double::class -> 0.0
            Float::class -> 0.0f
            Int::class -> 0
            Long::class -> 0L
            Short::class -> 0.toShort()
            else -> null
        }
    }

/**
 * Gets the [SerializedName] for the given [KParameter] or its name if none is specified
 *
 * @return the main name plus alternative names specified in a [SerializedName] object.
 * If this is a transient parameter (ie missing from Java reflection), no names will be returned.
 */
fun <T : Any> KParameter.getSerializedNames(declaringClass: Class<T>): List<String> {
    // A parameter without a name gets no names.
    return name?.let { name ->
        val field = try {
            declaringClass.getDeclaredField(name)
        } catch (e: NoSuchFieldException) {
            null
        }
        val serializedName = field?.getAnnotation(SerializedName::class.java)
        when {
            // A parameter with no matching declared field is treated like a transient one and gets
            // no names.
            field == null
                    || Modifier.isTransient(field.modifiers) -> emptyList()
            serializedName != null -> {
                // The primary name comes first, then the alternates in declared order.
                listOf(serializedName.value) + serializedName.alternate
            }
            else -> listOf(name)
        }
    } ?: emptyList()
}

/**
 * Nullable primitives also count, since the classifier ignores the question mark.
 */
val KParameter.isPrimitive: Boolean
    get() {
        return when (type.classifier) {
            Boolean::class,
            Byte::class,
            Char::class,
            Double::class,
            Float::class,
            Int::class,
            Long::class,
            Short::class -> true
            else -> false
        }
    }
