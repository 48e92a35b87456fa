/*
 * Persists one UgMqttToken as a JSON string under a single key of a UgMqttKeyValueStore. saveToken
 * serializes through toJson, loadToken reads the same field names back, and clearToken deletes the
 * key. The JSON field names in both methods must stay identical, or a saved token will not survive
 * a round trip.
 */
package com.dratanex.device.mqtt.adapter.ugiot.store

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dratanex.device.mqtt.adapter.ugiot.auth.UgMqttToken

class UgMqttKeyValueTokenStore(
    private val store: UgMqttKeyValueStore
) : UgMqttTokenStore {
    override fun clearToken() {
        store.remove(KEY_TOKEN)
    }

    override fun loadToken(): UgMqttToken? {
        // An absent entry means no saved token, so this returns null without parsing.
        val text = store.getString(KEY_TOKEN) ?: return null
        // Any parse or read failure is swallowed and becomes null, so corrupt stored text behaves
        // like no token at all.
        return runCatching {
            val item = JSON.parseObject(text)
            // Missing strings become empty and missing numbers become 0. For example, a stored
            // object without expiresAtMillis yields expiresAtMillis = 0.
            UgMqttToken(
                accessToken = item.getString("accessToken").orEmpty(),
                refreshToken = item.getString("refreshToken").orEmpty(),
                expiresAtMillis = item.getLongValue("expiresAtMillis"),
                refreshExpiresAtMillis = item.getLongValue("refreshExpiresAtMillis"),
                tokenType = item.getString("tokenType").orEmpty(),
                appClientId = item.getString("appClientId").orEmpty(),
                appName = item.getString("appName").orEmpty(),
                accountUserId = item.getString("accountUserId").orEmpty(),
                envKey = item.getString("envKey").orEmpty(),
                appApiBaseUrl = item.getString("appApiBaseUrl").orEmpty(),
                iotApiBaseUrl = item.getString("iotApiBaseUrl").orEmpty(),
                mqttServerUri = item.getString("mqttServerUri").orEmpty()
            )
        }.getOrNull()
    }

    override fun saveToken(token: UgMqttToken) {
        // Overwrites any previously saved token, since every token shares the same key.
        store.putString(KEY_TOKEN, toJson(token).toJSONString())
    }

    private fun toJson(token: UgMqttToken): JSONObject {
        val json = JSONObject()
        json["accessToken"] = token.accessToken
        json["refreshToken"] = token.refreshToken
        json["expiresAtMillis"] = token.expiresAtMillis
        json["refreshExpiresAtMillis"] = token.refreshExpiresAtMillis
        json["tokenType"] = token.tokenType
        json["appClientId"] = token.appClientId
        json["appName"] = token.appName
        json["accountUserId"] = token.accountUserId
        json["envKey"] = token.envKey
        json["appApiBaseUrl"] = token.appApiBaseUrl
        json["iotApiBaseUrl"] = token.iotApiBaseUrl
        json["mqttServerUri"] = token.mqttServerUri
        return json
    }

    private companion object {
        const val KEY_TOKEN = "token"
    }
}
