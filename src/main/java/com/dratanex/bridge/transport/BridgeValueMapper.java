/*
 * Converts arbitrary Java values into React Native bridge types and wraps them in a
 * code/message/data response map. toBridgeValue narrows a value to null, WritableMap,
 * WritableArray, Boolean, Integer, Double or String, recursing into Maps and Lists. createResponse
 * and the Map and List branches then dispatch on that narrowed set to pick the matching put or
 * push call. Values outside it end up as their toString() text.
 */
package com.dratanex.bridge.transport;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.Map;

public final class BridgeValueMapper {

    // 构造包含 code、message 和 data 键的对象。
    public static WritableMap createResponse(int code, String message, Object data) {
        // Each call builds a fresh map, so the response never shares state with an earlier one.
        WritableMap map = Arguments.createMap();
        map.putInt("code", code);
        map.putString("message", message);
        // Converting first means the chain below only has to handle the narrowed set of types
        // toBridgeValue returns.
        Object converted = toBridgeValue(data);
        if (converted == null) {
            map.putNull("data");
        } else if (converted instanceof WritableMap) {
            map.putMap("data", (WritableMap) converted);
        } else if (converted instanceof WritableArray) {
            map.putArray("data", (WritableArray) converted);
        } else if (converted instanceof Boolean) {
            map.putBoolean("data", (Boolean) converted);
        } else if (converted instanceof Integer) {
            map.putInt("data", ((Integer) converted).intValue());
        } else if (converted instanceof Double) {
            map.putDouble("data", ((Double) converted).doubleValue());
        } else if (converted instanceof String) {
            map.putString("data", (String) converted);
        } else {
            map.putString("data", converted.toString());
        }
        return map;
    }

    /**
     * 接受任意 Java/Android 对象，并将其转换为 React Native Bridge 能够理解并传输到 JavaScript 端的原始类型或 React Native 特定的数据结构。
     */
    public static Object toBridgeValue(Object value) {
        // Null passes through unchanged and becomes putNull or pushNull at the caller.
        if (value == null) {
            return null;
        }
        if (value instanceof WritableMap || value instanceof WritableArray) {
            return value;
        }
        // Boolean and Integer are kept because the bridge has direct boolean and int setters;
        // Short and Byte are not Integer and reach the Number branch as doubles instead.
        if (value instanceof Boolean || value instanceof Integer) {
            return value;
        }
        if (value instanceof String) {
            return value;
        }
        if (value instanceof Double) {
            return value;
        }
        if (value instanceof Float) {
            // Float is widened to double, so 0.1f arrives as 0.10000000149011612 rather than 0.1.
            return (double) ((Float) value).floatValue();
        }
        // Long becomes double and loses precision above 2^53, e.g. 9007199254740993L arrives as
        // 9007199254740992.0.
        if (value instanceof Long) {
            return (double) ((Long) value).longValue();
        }
        // Any other Number subclass, such as Short, Byte or BigDecimal, is reduced to its double
        // value.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Keys are stringified, so distinct keys with the same text collide and the later entry in
        // iteration order wins, e.g. Integer 1 and "1" both write key "1".
        if (value instanceof Map) {
            WritableMap map = Arguments.createMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object keyObject = entry.getKey();
                Object nestedValue = entry.getValue();
                // Null keys are dropped silently rather than failing the whole conversion.
                if (keyObject == null) {
                    continue;
                }
                String key = keyObject.toString();
                if (key == null) {
                    continue;
                }
                // Nested values go through the same conversion, so maps and lists of any depth
                // become nested WritableMaps and WritableArrays.
                Object convertedNestedValue = toBridgeValue(nestedValue);
                if (convertedNestedValue == null) {
                    map.putNull(key);
                } else if (convertedNestedValue instanceof WritableMap) {
                    map.putMap(key, (WritableMap) convertedNestedValue);
                } else if (convertedNestedValue instanceof WritableArray) {
                    map.putArray(key, (WritableArray) convertedNestedValue);
                } else if (convertedNestedValue instanceof Boolean) {
                    map.putBoolean(key, (Boolean) convertedNestedValue);
                } else if (convertedNestedValue instanceof Integer) {
                    map.putInt(key, ((Integer) convertedNestedValue).intValue());
                } else if (convertedNestedValue instanceof Double) {
                    map.putDouble(key, ((Double) convertedNestedValue).doubleValue());
                } else if (convertedNestedValue instanceof String) {
                    map.putString(key, (String) convertedNestedValue);
                } else {
                    map.putString(key, convertedNestedValue.toString());
                }
            }
            return map;
        }
        // Only List is matched here; Sets and Java arrays are not and fall through to toString().
        if (value instanceof List) {
            WritableArray array = Arguments.createArray();
            for (Object item : (List<?>) value) {
                Object converted = toBridgeValue(item);
                if (converted == null) {
                    array.pushNull();
                } else if (converted instanceof WritableMap) {
                    array.pushMap((WritableMap) converted);
                } else if (converted instanceof WritableArray) {
                    array.pushArray((WritableArray) converted);
                } else if (converted instanceof Boolean) {
                    array.pushBoolean((Boolean) converted);
                } else if (converted instanceof Integer) {
                    array.pushInt(((Integer) converted).intValue());
                } else if (converted instanceof Double) {
                    array.pushDouble(((Double) converted).doubleValue());
                } else if (converted instanceof String) {
                    array.pushString((String) converted);
                } else {
                    array.pushString(converted.toString());
                }
            }
            return array;
        }
        // Anything unrecognised is sent as its toString() text.
        return value.toString();
    }
}
