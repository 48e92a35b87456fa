/*
 * Pulls the MQTT user id out of a JWT access token. It splits the token on dots, decodes the
 * middle segment as URL-safe Base64 after restoring padding, parses that as JSON and checks the
 * listed claims in order. Any failure, including bad Base64 or bad JSON, becomes a failed Result
 * rather than a thrown exception.
 */
package com.dratanex.device.mqtt.adapter.ugiot.auth

import com.alibaba.fastjson.JSON
import java.util.Base64

/** 从 access token 的 JWT payload 中解析 MQTT userId。 */
internal object UgMqttUserIdResolver {
    /** JWT 中依次尝试的 userId claim，取第一个非空白值。 */
    private val MQTT_USER_ID_FIELDS = listOf("dratanexId", "userid", "userId")

    fun resolve(accessToken: String): Result<String> {
        return runCatching {
            val parts = accessToken.split('.')
            // Fewer than three segments fail; extra segments are tolerated.
            if (parts.size < JWT_PART_COUNT) {
                error("AIoT accessToken format is invalid")
            }

            val payloadJson = Base64.getUrlDecoder().decode(
                parts[JWT_PAYLOAD_INDEX].withBase64Padding(),
            ).toString(Charsets.UTF_8)
            val payload = JSON.parseObject(payloadJson)
            MQTT_USER_ID_FIELDS.firstNotNullOfOrNull { field ->
                payload.getString(field)?.takeIf(String::isNotBlank)
            } ?: error("AIoT accessToken mqtt userId is empty")
        }
    }

    private fun String.withBase64Padding(): String {
        // A 22-character payload has remainder 2 and gets "==" to reach 24; remainder 1 can never
        // be valid Base64, so it fails.
        return when (length % BASE64_BLOCK_SIZE) {
            0 -> this
            2 -> this + BASE64_PADDING.repeat(2)
            3 -> this + BASE64_PADDING
            else -> error("AIoT accessToken payload base64 is invalid")
        }
    }

    private const val JWT_PART_COUNT = 3
    private const val JWT_PAYLOAD_INDEX = 1
    private const val BASE64_BLOCK_SIZE = 4
    private const val BASE64_PADDING = "="
}
