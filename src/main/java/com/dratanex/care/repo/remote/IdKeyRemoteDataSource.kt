/*
 * Loads the rtcx platform's app credentials from a remote key map into an RTCXIdKey, wrapped in a
 * Result.
 */
package com.dratanex.care.repo.remote

import com.dratanex.network.client.ApiClient
import logging.AppLogger

class IdKeyRemoteDataSource {

    suspend fun getRTCXIdKey(): Result<RTCXIdKey> {
        return runCatching {
            val idKeyJson = ApiClient.getCommonApi()
                .getAppInfo(RTCXIdKeyPlatform.RTCX.platform)
                .getOrThrow()
            // Only the field names are logged; the values include the app secret
            AppLogger.log("IdKeyRemoteDataSource", "getRTCXIdKey: ${idKeyJson.keys}")

            // appKey, appSecret and oauthClientId must be present as strings, or the cast throws
            // and the Result fails; the other three fields fall back to empty strings when missing
            // or not strings.
            RTCXIdKey(
                appKey = idKeyJson["appKey"] as String,
                appSecret = idKeyJson["appSecret"] as String,
                oauthClientId = idKeyJson["oauthClientId"] as String,
                appGatewayDomain = idKeyJson["appGatewayDomain"] as? String ?: "",
                sigDomain = idKeyJson["sigDomain"] as? String ?: "",
                authFlag = idKeyJson["authFlag"] as? String ?: ""
            )
        }
    }

}
