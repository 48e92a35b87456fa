/*
 * sign() builds one text with buildStringToSign and returns the Base64 of its HmacSHA256 under the
 * secret. buildStringToSign is public, so the exact text can be produced on its own. Building it
 * may write x-ca-signature-headers into the caller's header map, so that map changes as soon as
 * signing runs.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import java.util.Base64
import java.util.TreeMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * API-gateway request signature: HmacSHA256(appSecret) over
 * METHOD \n Accept \n Content-MD5 \n Content-Type \n Date \n
 * then each signed header as "name:value\n" (sorted by name), then the path with the sorted query
 * and form params ("path?a=1&b=2"). The names of the signed headers are written back into
 * x-ca-signature-headers (comma-separated) when the header map is mutable.
 */
object SignUtil {
    private const val LF = "\n"

    fun sign(
        secret: String,
        method: String,
        path: String,
        headers: Map<String, String>?,
        querys: Map<String, Any?>?,
        bodys: Map<String, Any?>?,
        signHeaderPrefixList: List<String>?
    ): String {
        // A new Mac per call shares no state between calls; the 32-byte HmacSHA256 output always
        // encodes to 44 Base64 characters.
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val stringToSign = buildStringToSign(method, path, headers, querys, bodys, signHeaderPrefixList)
        return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.toByteArray(Charsets.UTF_8)))
    }

    fun buildStringToSign(
        method: String,
        path: String,
        headers: Map<String, String>?,
        querys: Map<String, Any?>?,
        bodys: Map<String, Any?>?,
        signHeaderPrefixList: List<String>?
    ): String {
        val sb = StringBuilder()
        sb.append(method.uppercase()).append(LF)
        // An absent header still adds its newline, so the four slots keep their places: method
        // "get" with no headers gives "GET\n\n\n\n\n". Lookups use the exact header name.
        for (name in listOf("Accept", "Content-MD5", "Content-Type", "Date")) {
            headers?.get(name)?.let { sb.append(it) }
            sb.append(LF)
        }
        sb.append(buildHeaders(headers, signHeaderPrefixList))
        sb.append(buildResource(path, querys, bodys))
        return sb.toString()
    }

    private fun buildHeaders(headers: Map<String, String>?, signHeaderPrefixList: List<String>?): String {
        val sb = StringBuilder()
        if (headers == null || signHeaderPrefixList.isNullOrEmpty()) return ""
        val signed = TreeMap<String, String>()
        for ((key, value) in headers) {
            // A header is signed when its name equals a list entry ignoring case; partial matches
            // do not count, and the TreeMap then orders the chosen names case-sensitively.
            if (signHeaderPrefixList.any { key.equals(it, ignoreCase = true) }) {
                signed[key] = value
            }
        }
        for ((key, value) in signed) {
            sb.append(key).append(':').append(value).append(LF)
        }
        if (headers is MutableMap) {
            headers["x-ca-signature-headers"] = signed.keys.joinToString(",")
        }
        return sb.toString()
    }

    private fun buildResource(path: String, querys: Map<String, Any?>?, bodys: Map<String, Any?>?): String {
        val params = TreeMap<String, Any?>()
        querys?.let { params.putAll(it) }
        bodys?.let { params.putAll(it) }
        // Body params are put after query params, so a body value replaces a query value of the
        // same name. Example: path "/a", querys {b=2}, bodys {a=1, c=""} gives "/a?a=1&b=2&c",
        // with no URL encoding.
        if (params.isEmpty()) return path
        return path + "?" + params.entries.joinToString("&") { (k, v) ->
            if (v == null || v.toString().isEmpty()) k else "$k=$v"
        }
    }
}
