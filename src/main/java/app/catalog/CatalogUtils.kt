/*
 * Canonicalizes product codes (null as empty, NFKC, trimmed, uppercased in the root locale) and
 * snapshots lists into read-only copies.
 */
package app.catalog

import java.text.Normalizer
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

fun normalizeCode(value: String?): String {
    val safe = value.orEmpty()
    val normalized = Normalizer.normalize(safe, Normalizer.Form.NFKC)
    return normalized.trim().uppercase(Locale.ROOT)
}

fun <T> List<T>.unmodifiableCopy(): List<T> = Collections.unmodifiableList(ArrayList(this))
