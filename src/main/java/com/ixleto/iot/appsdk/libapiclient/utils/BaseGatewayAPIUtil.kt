/*
 * Sends requests to a service gateway through the platform's API client, either once with a
 * caller's callback or as suspend calls that can retry. Every public entry point ends in
 * buildAndSend, which fills in the default scheme and host for the configured cloud platform,
 * turns the parameter object into a map, and hands the request to the client. The suspend forms go
 * through requestRetry, which wraps buildAndSend's callback in a coroutine continuation and sends
 * again after a short pause while no response has arrived. Subclasses supply only the platform
 * type and a log tag.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import com.ixleto.iot.appsdk.libapiclient.IoTAPIClientFactory
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTJsonCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.callback.IoTSuspendResponse
import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestBuilder
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay

/**
 * cloudPlatformType picks both the default scheme and host and the client that sends the request.
 */
abstract class BaseGatewayAPIUtil(private val cloudPlatformType: CloudPlatformTypeEnum) {
    /**
     * Log tag used when sending a request throws.
     */
    abstract val TAG: String

    private fun buildAndSend(
        scheme: String?,
        domain: String?,
        apiPath: String,
        param: Any?,
        callback: IoTCallback?,
        authType: APIAuthType,
        clazz: Class<*>?,
        timeout: Long?,
    ): IoTRequest {
        val builder = IoTRequestBuilder()
            .setPath(apiPath)
            .setApiVersion("1.0")
            .authType(authType)

        // Only the SPECIAL platform uses the special gateway defaults; every other platform type
        // uses the regular ones.
        val isSpecial = cloudPlatformType == CloudPlatformTypeEnum.SPECIAL

        // A caller's empty string is treated the same as null and replaced by the platform
        // default.
        val realScheme = if (scheme.isNullOrEmpty()) {
            if (isSpecial) IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_PROTOCOL
            else IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL
        } else scheme

        // When the resolved scheme is empty, the builder's own scheme is kept. A name that matches
        // no Scheme constant makes valueOf throw here, before the try block below.
        if (realScheme.isNotEmpty()) {
            builder.setScheme(Scheme.valueOf(realScheme.uppercase()))
        }

        val realDomain = if (domain.isNullOrEmpty()) {
            if (isSpecial) IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_DOMAIN
            else IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN
        } else domain

        builder.setHost(realDomain)

        // A null timeout leaves the builder's default in place.
        timeout?.let { builder.setTimeout(it) }

        // 参数对象先转成 JSON，再解析为 Map 作为请求参数
        JsonUtils.parseJson<Map<*, *>>(JsonUtils.toJsonString(param), Map::class.java)?.let {
            // Generic types are erased at runtime, so the cast does not check that keys are
            // strings.
            @Suppress("UNCHECKED_CAST")
            builder.setParams(it as Map<String, Any>)
        }

        // The built request is returned even when sending fails, so callers always get the request
        // object.
        return builder.build().also { request ->
            try {
                IoTAPIClientFactory()
                    .getClient(cloudPlatformType)
                    .send(request, callback?.let { IoTJsonCallback(it, clazz) })

            } catch (e: Throwable) {
                // Any throwable from getting the client or sending is logged and turned into a
                // NETWORK_REQUEST_ERROR failure. With no callback it is only logged.
                IoTLogger.e(TAG, "request error", e)
                callback?.onFailure(request, IoTSDKError(ErrorCode.NETWORK_REQUEST_ERROR))
            }
        }
    }

    private suspend fun requestRetry(scheme: String?,
                                     domain: String?,
                                     apiPath: String,
                                     param: Any?,
                                     authType: APIAuthType,
                                     clazz: Class<*>?,
                                     timeout: Long?,
                                     retryNum: Int?): IoTSuspendResponse {

        // Suspends until buildAndSend's callback reports either a failure or a response, then
        // resumes with that outcome.
        suspend fun send(): IoTSuspendResponse = suspendCoroutine { continuation ->
            buildAndSend(scheme,
                domain,
                apiPath,
                param,
                callback = object : IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        continuation.resume(IoTSuspendResponse(request, exception, null))
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        continuation.resume(IoTSuspendResponse(request, null, response))
                    }

                },
                authType = authType,
                clazz = clazz,
                timeout = timeout)
        }

        // A null retryNum means a single attempt. With retryNum 3: send, then 3>1 leads to a
        // retry, 2>1 leads to another, 1>1 stops, so there are three sends in all. Values of 1 or
        // less send only once.
        var num = retryNum ?: 1
        var result: IoTSuspendResponse = send()
        // 没有拿到响应且还有剩余次数时重试
        while (num-- > 1 && result.response == null) {
            // 以下错误无法重试，直接 return
            if (result.error?.code in arrayOf(
                    ErrorCode.REQUEST_PARAM_ERROR.code,
                    ErrorCode.SDK_KEY_SECRET_ERROR.code,
                    ErrorCode.NEED_DOMAIN.code,
                    30314,
                    30327,
                    30326
                )
            ) {
                // These listed error codes end the retries at once and return the failed result.
                return result
            }

            // 重试间隔
            delay(500L)
            // 重试代码
            result = send()
        }

        // When the attempts run out, the last result may still hold an error and no response.
        return result
    }


    /**
     * Sends once with IoT authentication, the platform's default scheme and host, and no timeout.
     * There is no retry.
     */
    fun authRequest(
        apiPath: String,
        params: Any?,
        iotCallback: IoTCallback?,
        classType: Class<*>?,
    ): IoTRequest {

        return buildAndSend(null, null, apiPath, params, iotCallback, APIAuthType.IOT_AUTH, classType, null)

    }

    /**
     * Uses the default scheme and host.
     */
    suspend fun authRequest(
        apiPath: String,
        params: Any?,
        classType: Class<*>?,
        retryNum: Int
    ): IoTSuspendResponse {
        return authRequest(null, null, apiPath, params, classType, retryNum)
    }

    suspend fun authRequest(
        apiPath: String,
        params: Any?,
        classType: Class<*>?
    ): IoTSuspendResponse {
        return authRequest(null, null, apiPath, params, classType)
    }

    /**
     * The auth path never passes a timeout. The default retryNum of 1 means a single attempt.
     */
    suspend fun authRequest(
        scheme: String?,
        host: String?,
        apiPath: String,
        params: Any?,
        classType: Class<*>?,
        retryNum: Int = 1
    ): IoTSuspendResponse {
        return requestRetry(scheme, host,  apiPath, params, APIAuthType.IOT_AUTH, classType, null, retryNum)
    }


    /**
     * Sends once without authentication. The result or error arrives only through iotCallback.
     */
    fun noAuthRequest(
        apiPath: String,
        params: Any?,
        iotCallback: IoTCallback,
        classType: Class<*>?,
        timeout: Long? = null
    ): IoTRequest {
        return buildAndSend(null, null, apiPath, params, iotCallback, APIAuthType.NONE, classType, timeout)
    }

    suspend fun noAuthRequest(
        apiPath: String,
        params: Any?,
        classType: Class<*>?,
        timeout: Long? = null,
        retryNum: Int? = null
    ): IoTSuspendResponse {
        return noAuthRequest(null, null, apiPath, params, classType, timeout, retryNum)
    }

    suspend fun noAuthRequest(
        scheme: String?,
        host: String?,
        apiPath: String,
        params: Any?,
        classType: Class<*>?,
        timeout: Long? = null,
        retryNum: Int? = null,
    ): IoTSuspendResponse {
        // A null retryNum here also means a single attempt.
        return requestRetry(scheme, host,  apiPath, params, APIAuthType.NONE, classType, timeout, retryNum)
    }
}
