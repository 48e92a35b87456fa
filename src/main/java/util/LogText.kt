package util

import java.net.URI
import org.json.JSONObject

/** Appends [value] to a log line as a JSON string literal (quotes and control characters escaped), or null. */
fun StringBuilder.appendJsonString(value: String?): StringBuilder =
    append(if (value == null) "null" else JSONObject.quote(value))

/** A URL for a log: scheme, host and path only (no query, user or port); "<invalid-url>" when it does not parse. */
fun sanitizeUrl(url: String): String = runCatching {
    val uri = URI(url)
    if (uri.host.isNullOrEmpty()) uri.rawPath.orEmpty()
    else "${uri.scheme.lowercase()}://${uri.host.lowercase()}${uri.rawPath.orEmpty()}"
}.getOrDefault("<invalid-url>")
