/*
 * Maps each property type to the lowercase string that definitions and states carry.
 */
package com.dratanex.devicedatastateport.cleaner

enum class ThingPropertyType(val value: String) {
    NUMBER("number"),
    STRING("string"),
    BOOLEAN("boolean"),
    ENUM("enum"),
    BITMAP("bitmap"),
    ARRAY("array"),
    COMPOSITE("composite"),
    UNKNOWN("unknown");

    companion object
}
