/*
 * Builds normalized names and the length-prefixed keys that give catalog nodes their identity.
 */
package app.catalog

import java.text.Normalizer
import java.util.Locale

fun normalizeName(value: String?): String {
    val safe = value.orEmpty()
    val normalized = Normalizer.normalize(safe, Normalizer.Form.NFKC)
    return normalized
        .trim()
        .replace(Regex("[\\p{Z}\\s]+"), " ")
        .lowercase(Locale.ROOT)
}

fun buildKey(prefix: String, vararg rawParts: String): String {
    val parts: List<String> = buildList {
        add(prefix)
        addAll(rawParts.map { it })
    }
    // Each part gets a length prefix, so buildKey("product", "ABC") yields "7:product3:ABC" and
    // parts cannot run together ambiguously.
    return parts.joinToString("", transform = { it.length.toString() + ":" + it })
}
