/*
 * Talks to the UG IoT auth backend over HTTP to look up app info, get a one-time authorization
 * code, exchange that code for tokens and refresh them. Each public method builds a
 * UgMqttHttpRequest with a JSON body and with headers and paths chosen by the profile's
 * AuthApiProtocol. Token calls then go through requestAiotToken and app-API calls through
 * requestAppApiData, and both rely on requestJson for transport and parsing. The two response
 * envelopes differ in success code and message key. Every outcome, including server rejections,
 * comes back as a Result rather than being thrown to the caller.
 */
package com.dratanex.device.mqtt.adapter.ugiot.auth

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttApiException
import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttAuthApiProfile
import com.dratanex.device.mqtt.adapter.ugiot.config.toSdkUrl
import com.dratanex.device.mqtt.adapter.ugiot.http.UgMqttHttpExecutor
import com.dratanex.device.mqtt.adapter.ugiot.http.UgMqttHttpRequest
import java.util.UUID

/**
 * Holds no state besides the executor, so each call is independent and calls may run concurrently
 * without sharing anything here.
 */
class UgMqttAuthRemoteDataSource(
    private val httpExecutor: UgMqttHttpExecutor,
) {

    companion object {
        const val HEADER_APP_NAME = "appName"

        private const val APP_SYSTEM_ANDROID = "android"
        const val HEADER_APP_SYSTEM = "x-dratanex-app-system"

        const val HEADER_CONTENT_TYPE = "Content-Type"
        private const val CONTENT_TYPE_JSON = "application/json"

        const val HEADER_SKIP_BASE_URL_REPLACE = "Skip-BaseUrl-Replace"

        const val TOKEN_PATH = "/app-auth/app/v1/token"
        const val REFRESH_TOKEN_PATH = "/app-auth/app/v1/token/refresh"

        const val IPC_GET_APP_INFO_PATH = "/app/v1/variety/getAppInfo"
        const val IPC_AUTH_CODE_PATH = "/app/v1/oauth/authorize"
        private const val IPC_PLATFORM = "iot"

        const val IOT_GET_APP_INFO_PATH = "/app/v2/app/getAppInfo"
        const val IOT_AUTH_CODE_PATH = "/app/v2/oauth/authorize"
        private const val IOT_PLATFORM = "ug_iot"

        const val HEADER_SERVER_NODE_CODE = "serverNodeCode"

        /**
         * Token endpoints report success with AIOT_SUCCESS_CODE in the body, while getAppInfo and
         * authorize report it with APP_SUCCESS_CODE; a 2xx HTTP status alone is not enough for
         * either.
         */
        private const val APP_SUCCESS_CODE = 100000
        private const val AIOT_SUCCESS_CODE = 200
        private val HTTP_SUCCESS_RANGE = 200..299
    }

    /**
     * Posts an authorization_code grant to TOKEN_PATH on the IoT base URL; the path is the same
     * for both profiles, and the profile only changes the headers.
     */
    suspend fun exchangeToken(
        iotApiBaseUrl: String,
        appName: String,
        appClientId: String,
        authCode: String,
        authApiProfile: UgMqttAuthApiProfile,
    ): Result<UgMqttTokenResponse> {
        val bodyJson = JSONObject().apply {
            put("grantType", "authorization_code")
            put("appName", appName)
            put("appClientId", appClientId)
            put("authCode", authCode)
        }
        // Unlike fetchAuthCode, no serverNodeCode or appName header is added here.
        val request = UgMqttHttpRequest(
            url = iotApiBaseUrl.toSdkUrl(TOKEN_PATH),
            method = "POST",
            headers = authApiProfile.toProtocol().defaultHeaders(),
            body = bodyJson.toJSONString(),
        )
        return requestAiotToken(request)
    }

    /** 用于获取 authCode */
    @Suppress("LongParameterList")
    suspend fun fetchAuthCode(
        appApiBaseUrl: String,
        appName: String,
        serverNodeCode: String,
        oauthClientId: String,
        appClientId: String,
        authApiProfile: UgMqttAuthApiProfile,
    ): Result<String> {
        // The profile picks the JSON field names: IPC_V1 sends client_id and response_type, IOT_V2
        // sends clientId and responseType.
        val protocol = authApiProfile.toProtocol()
        // A fresh random state per call, which the server must echo back; the check below rejects
        // any reply carrying a different value.
        val state = UUID.randomUUID().toString()
        val bodyJson = JSONObject().apply {
            put(protocol.clientIdField, oauthClientId)
            put(protocol.responseTypeField, "code")
            put("state", state)
            put("appClientId", appClientId)
        }
        val request = UgMqttHttpRequest(
            url = appApiBaseUrl.toSdkUrl(protocol.authorizePath),
            method = "POST",
            headers = protocol.defaultHeaders() + buildMap {
                put(HEADER_SERVER_NODE_CODE, serverNodeCode)
                // The appName header is sent only for IOT_V2 and only when appName is not blank,
                // so IPC_V1 never sends it even if a name is given.
                if (protocol.includeAppNameHeader && appName.isNotBlank()) {
                    put(HEADER_APP_NAME, appName)
                }
            },
            body = bodyJson.toJSONString(),
        )
        // The return inside getOrElse leaves fetchAuthCode at once, passing on the transport or
        // envelope failure unchanged.
        val data = requestAppApiData(request).getOrElse { return Result.failure(it) }
        // A missing state becomes an empty string, which can never equal a UUID, so a reply
        // without state also fails.
        val returnedState = data.getString("state").orEmpty()
        if (returnedState != state) return Result.failure(IllegalStateException("authCode state not match"))
        val authCode = data.getString("code").orEmpty()
        if (authCode.isBlank()) return Result.failure(IllegalStateException("authCode is empty"))
        return Result.success(authCode)
    }

    /** 用于获取 getAppInfo */
    suspend fun fetchIotAppInfo(
        appApiBaseUrl: String,
        authApiProfile: UgMqttAuthApiProfile,
    ): Result<UgMqttAppInfoResponse> {
        val protocol = authApiProfile.toProtocol()
        // The platform value ("iot" or "ug_iot") is appended to the query string as is, without
        // URL encoding.
        val request = UgMqttHttpRequest(
            url = appApiBaseUrl.toSdkUrl(protocol.getAppInfoPath) + "?platform=" + protocol.platform,
            method = "GET",
            headers = protocol.defaultHeaders(),
        )
        val data = requestAppApiData(request).getOrElse { return Result.failure(it) }
        // Missing keys come back as null from getString, so callers must expect null fields;
        // appApiBaseUrl falls back to the appUrl key when appApiBaseUrl is absent.
        return Result.success(
            UgMqttAppInfoResponse(
                appKey = data.getString("appKey"),
                appSecret = data.getString("appSecret"),
                oauthClientId = data.getString("oauthClientId"),
                appGatewayDomain = data.getString("appGatewayDomain"),
                sigDomain = data.getString("sigDomain"),
                appApiBaseUrl = data.getString("appApiBaseUrl") ?: data.getString("appUrl"),
                gatewayHost = data.getString("gatewayHost"),
                sigHost = data.getString("sigHost"),
                authFlag = data.getString("authFlag"),
                dratanexAppGatewayHost = data.getString("dratanexAppGatewayHost"),
                dratanexAppMqttHost = data.getString("dratanexAppMqttHost"),
                dratanexDeviceSigHost = data.getString("dratanexDeviceSigHost"),
            )
        )
    }

    /**
     * Sends only the refresh token, with the same profile headers and envelope handling as
     * exchangeToken.
     */
    suspend fun refreshToken(
        iotApiBaseUrl: String,
        refreshToken: String,
        authApiProfile: UgMqttAuthApiProfile,
    ): Result<UgMqttTokenResponse> {
        val bodyJson = JSONObject().apply {
            put("refreshToken", refreshToken)
        }
        val request = UgMqttHttpRequest(
            url = iotApiBaseUrl.toSdkUrl(REFRESH_TOKEN_PATH),
            method = "POST",
            headers = authApiProfile.toProtocol().defaultHeaders(),
            body = bodyJson.toJSONString(),
        )
        return requestAiotToken(request)
    }

    /**
     * Sent on every request, GET included; the app-system header is added only for profiles with
     * includeAppSystemHeader, which is IOT_V2.
     */
    private fun AuthApiProtocol.defaultHeaders(): Map<String, String> {
        return buildMap {
            put(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON)
            put(HEADER_SKIP_BASE_URL_REPLACE, "true")
            if (includeAppSystemHeader) {
                put(HEADER_APP_SYSTEM, APP_SYSTEM_ANDROID)
            }
        }
    }

    /**
     * Uses the executor with useAppHeader = false, unlike the app-API calls.
     */
    private suspend fun requestAiotToken(request: UgMqttHttpRequest): Result<UgMqttTokenResponse> {
        val body = requestJson(request = request, useAppHeader = false).getOrElse { return Result.failure(it) }
        // fastjson's getIntValue gives 0 for a missing code, so a body without code fails as an
        // UgMqttApiException with code 0.
        val code = body.getIntValue("code")
        if (code != AIOT_SUCCESS_CODE) {
            return Result.failure(
                UgMqttApiException(
                    code = code,
                    message = buildString {
                        append(body.getString("message").orEmpty())
                        // For example, message "token expired" with requestId "r1" produces the
                        // text "token expired requestId=r1".
                        val requestId = body.getString("requestId")
                        if (!requestId.isNullOrBlank()) {
                            append(" requestId=")
                            append(requestId)
                        }
                    },
                )
            )
        }
        val data = body.getJSONObject("data")
            ?: return Result.failure(IllegalStateException("Response data is null"))
        // Missing string fields become empty strings and missing numbers become 0, so a success
        // with a partial data object still yields a token response.
        return Result.success(
            UgMqttTokenResponse(
                accessToken = data.getString("accessToken").orEmpty(),
                refreshToken = data.getString("refreshToken").orEmpty(),
                expiresIn = data.getLongValue("expiresIn"),
                refreshExpiresIn = data.getLongValue("refreshExpiresIn"),
                tokenType = data.getString("tokenType").orEmpty(),
            )
        )
    }

    /**
     * Uses the executor with useAppHeader = true and, on failure, prefers the msg key, falling
     * back to message and then to an empty string.
     */
    private suspend fun requestAppApiData(request: UgMqttHttpRequest): Result<JSONObject> {
        val body = requestJson(request = request, useAppHeader = true).getOrElse { return Result.failure(it) }
        val code = body.getIntValue("code")
        if (code != APP_SUCCESS_CODE) {
            return Result.failure(
                UgMqttApiException(
                    code = code,
                    message = body.getString("msg") ?: body.getString("message").orEmpty(),
                )
            )
        }
        val data = body.getJSONObject("data")
            ?: return Result.failure(IllegalStateException("Response data is null"))
        return Result.success(data)
    }

    /**
     * Checks in order: executor failure, then a non-2xx status (a 401, for example, becomes "HTTP
     * 401: … url=…"), then a null or blank body, and only then parsing.
     */
    private suspend fun requestJson(
        request: UgMqttHttpRequest,
        useAppHeader: Boolean,
    ): Result<JSONObject> {
        val response = httpExecutor.execute(request, useAppHeader).getOrElse { return Result.failure(it) }
        if (response.code !in HTTP_SUCCESS_RANGE) {
            return Result.failure(
                Exception("HTTP ${response.code}: ${response.message.orEmpty()} url=${request.url}")
            )
        }
        val body = response.body?.takeIf { it.isNotBlank() }
            ?: return Result.failure(IllegalStateException("Response body is null"))
        // runCatching turns malformed or non-object JSON into a failed Result instead of an
        // exception.
        return runCatching { JSON.parseObject(body) }
    }

    /**
     * Collects every point where the two profiles' app-API calls differ; token and refresh calls
     * use only its header flags.
     */
    data class AuthApiProtocol(
        val getAppInfoPath: String,
        val platform: String,
        val authorizePath: String,
        val clientIdField: String,
        val responseTypeField: String,
        val includeAppSystemHeader: Boolean,
        val includeAppNameHeader: Boolean,
    )

    /**
     * No else branch is present, so adding a profile value will not compile until a matching
     * branch is written here.
     */
    private fun UgMqttAuthApiProfile.toProtocol(): AuthApiProtocol = when (this) {
        UgMqttAuthApiProfile.IPC_V1 -> AuthApiProtocol(
            getAppInfoPath = IPC_GET_APP_INFO_PATH,
            platform = IPC_PLATFORM,
            authorizePath = IPC_AUTH_CODE_PATH,
            clientIdField = "client_id",
            responseTypeField = "response_type",
            includeAppSystemHeader = false,
            includeAppNameHeader = false,
        )

        UgMqttAuthApiProfile.IOT_V2 -> AuthApiProtocol(
            getAppInfoPath = IOT_GET_APP_INFO_PATH,
            platform = IOT_PLATFORM,
            authorizePath = IOT_AUTH_CODE_PATH,
            clientIdField = "clientId",
            responseTypeField = "responseType",
            includeAppSystemHeader = true,
            includeAppNameHeader = true,
        )
    }

}
