package com.ixleto.iot.appsdk.libcommon.third.json4j.base64url

/** Standard Base64 (RFC 4648 section 4, padded) for the signaling payloads and the MQTT password. */
object Base64 {
    @JvmStatic
    fun encode(bytes: ByteArray): String = java.util.Base64.getEncoder().encodeToString(bytes)

    @JvmStatic
    fun decode(encoded: String): ByteArray = java.util.Base64.getMimeDecoder().decode(encoded)
}
