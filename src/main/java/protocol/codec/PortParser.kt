/*
 * Reads port numbers from loosely typed maps, accepting numbers, numeric strings, booleans, lists,
 * comma-separated strings and nested maps.
 */
package protocol.codec

internal object PortParser {
    fun parsePorts(
        map: Map<*, *>,
        vararg keys: String,
    ): List<Int>? {
        // A missing key or a null value returns null, while an unsupported type gives an empty
        // list.
        val raw = findFirstValue(map, *keys) ?: return null
        keys.firstOrNull()
        // For example, the string "1, 2,x" yields [1, 2], because entries that fail to parse are
        // dropped.
        return when (raw) {
            is List<*> -> raw.mapNotNull {
                when (it) {
                    is Number -> it.toInt()
                    is String -> parsePortValue(it)
                    else -> null
                }
            }
            is Number -> listOf(raw.toInt())
            is String -> raw.split(",").mapNotNull { parsePortValue(it.trim()) }
            else -> emptyList()
        }
    }

    fun parsePort(
        map: Map<*, *>,
        vararg keys: String,
    ): Int? {
        val raw = findFirstValue(map, *keys) ?: return null
        return when (raw) {
            is Map<*, *> -> parsePort(raw, "value")
            is Number -> raw.toInt()
            is String -> parsePortValue(raw)
            is Boolean -> if (raw) 1 else 0
            else -> null
        }
    }

    fun parsePortValue(raw: Any?): Int? =
        when (raw) {
            is Number -> raw.toInt()
            is String -> raw.toIntOrNull()
            is Boolean -> if (raw) 1 else 0
            is Map<*, *> -> parsePort(raw, "value")
            else -> null
        }

    /**
     * A map input or a non-numeric string throws IllegalArgumentException, and so does a value
     * outside 0..255, such as "300".
     */
    fun requirePortValue(
        raw: Any?,
        label: String,
    ): Int =
        when (raw) {
            is Number -> raw.toInt()
            is String -> parsePortValue(raw)
            is Boolean -> if (raw) 1 else 0
            else -> null
        }?.also { value ->
            require(value in 0..255) { "$label 必须在 0-255 范围内，实际 $value" }
        } ?: throw IllegalArgumentException("$label 必须是 0-255 的整数")

    private fun findFirstValue(
        map: Map<*, *>,
        vararg keys: String,
    ): Any? {
        // The first matching entry in the map's own iteration order wins, not the first key in the
        // order given; entries with null keys are skipped.
        for ((keyAny, value) in map) {
            val key = keyAny?.toString() ?: continue
            if (keys.any { it == key }) return value
        }
        return null
    }
}
