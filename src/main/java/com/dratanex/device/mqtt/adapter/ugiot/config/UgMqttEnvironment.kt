/*
 * String helpers that normalise configured base URLs and server URIs, falling back to a default
 * when a value is blank or malformed, plus log helpers that mask secrets and summarise errors.
 */
package com.dratanex.device.mqtt.adapter.ugiot.config

internal fun String.toSdkUrl(path: String): String {
    return trim().trimEnd('/') + path
}

internal fun String?.resolvedBaseUrl(defaultValue: String): String {
    return this?.takeIf(String::isNotBlank)?.trim()?.trimEnd('/') ?: defaultValue
}

internal fun String?.resolvedHttpBaseUrl(defaultValue: String): String {
    val value = this?.takeIf(String::isNotBlank)?.trim()?.trimEnd('/') ?: return defaultValue
    return value.takeIf { it.startsWith("http://") || it.startsWith("https://") } ?: defaultValue
}

internal fun String?.resolvedMqttServerUri(defaultValue: String): String {
    val value = this?.takeIf(String::isNotBlank)?.trim() ?: return defaultValue
    // Only a scheme separator is checked, and trailing slashes are kept.
    return value.takeIf { "://" in it } ?: defaultValue
}

/** 日志里只保留头尾少量字符。 */
internal fun String.maskForLog(): String {
    val value = this
    if (value.isBlank()) return "<empty>"
    // Values of eight or fewer characters are fully starred; a 12-character "abcdefghijkl" becomes
    // "abcd***ijkl".
    if (value.length <= 8) return "*".repeat(value.length)
    return value.take(MASK_VISIBLE_LENGTH) + "***" + value.takeLast(MASK_VISIBLE_LENGTH)
}

internal fun Throwable.toLogSummary(): String {
    return "${javaClass.simpleName}: ${message.orEmpty()}"
}

private const val MASK_VISIBLE_LENGTH = 4
