/*
 * Signs and sends API requests asynchronously, and retries a request once when the server reports
 * an invalid token and the token callback refreshes it. send checks the host and the key/secret,
 * adds the common headers, and picks the token from a per-request override, the stored token, or a
 * token refreshed after a local expiry check. It then moves the params into the JSON payload body,
 * sets Content-MD5 and the signature, and passes the request to the lazily built HTTP client.
 * CallbackImpl parses the reply and may call send again for the same request object.
 * tokenInvalidCallback is shared by every instance, while retriedRequests belongs to one instance.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient

import android.text.TextUtils
import com.ixleto.iot.appsdk.libapiclient.callback.ICallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponseImpl
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidRefreshCallback
import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType
import com.ixleto.iot.appsdk.libapiclient.httpclient.http.DnsSelector
import com.ixleto.iot.appsdk.libapiclient.request.IRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestHeader
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestPayload
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestPayloadRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestWrapper
import com.ixleto.iot.appsdk.libapiclient.tracker.LogTracker
import com.ixleto.iot.appsdk.libapiclient.tracker.Tracker
import com.ixleto.iot.appsdk.libapiclient.utils.MessageDigestUtil
import com.ixleto.iot.appsdk.libapiclient.utils.SignUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import okhttp3.Call
import okhttp3.Protocol
import java.util.Collections
import java.util.IdentityHashMap

/**
 * API客户端实现
 * @property httpClient [HttpAPIClient]
 */
class IoTAPIClientImpl(mCloudPlatformTypeEnum: CloudPlatformTypeEnum) : IoTAPIClient {

    companion object {
        private val TAG = IoTAPIClientImpl::class.java.simpleName

        const val TOKEN_INVALIDATE_CODE = 30314

        //刷新的token过期
        const val REFRESH_TOKEN_EXPIRED_CODE = 30327
        //刷新的token失效
        const val REFRESH_TOKEN_INVALIDATE_CODE = 30326

        /**
         * token为失效时的回调
         */
        var tokenInvalidCallback: IoTTokenInvalidRefreshCallback? = null

        /**
         * Resolves DNS IPv4-first only when the configured country ISO code is "CHN". A null
         * country falls back to system DNS. The passed client is not read.
         */
        private fun createHttpApiClient(iotApiClient: IoTAPIClientImpl): HttpAPIClient = HttpAPIClient(
            domains = null,
            useSecureClient = true,
            dnsSelectorMode = if (IoTCfgCenter.IOT_COUNTRY?.isoCode == "CHN") DnsSelector.Mode.IPV4_FIRST else DnsSelector.Mode.SYSTEM,
            httpProtocol = Protocol.HTTP_1_1
        )
    }

    private val platformType:CloudPlatformTypeEnum = mCloudPlatformTypeEnum
    /**
     * Selects the special key, secret and token throughout send. It also moves the token to the
     * last payload field and suppresses invalid-token notifications.
     */
    private val special:Boolean = mCloudPlatformTypeEnum == CloudPlatformTypeEnum.SPECIAL

    private var tracker: Tracker = LogTracker()

    /**
     * Requests already re-sent once after a token refresh; a second invalid-token response is
     * reported to the caller.
     */
    private val retriedRequests: MutableSet<IoTRequest> =
        Collections.synchronizedSet(Collections.newSetFromMap(IdentityHashMap<IoTRequest, Boolean>()))

    fun registerTracker(tracker: Tracker) {
        this.tracker = tracker
    }

    /**
     * Built on the first send that passes validation, not at construction.
     */
    private val httpClient: HttpAPIClient by lazy {
        createHttpApiClient(this)
    }

    override fun send(request: IoTRequest, callback: IoTCallback?): Call? {
        tracker.onSend(request)

        // The early exits below return null without reaching the HTTP client.
        if (TextUtils.isEmpty(request.host)) {
            val error = IoTSDKError(ErrorCode.NEED_DOMAIN)
            IoTLogger.e(TAG, "domain lost ${request.url}", error)
            callback?.onFailure(request, error)
            return null
        }

        if (TextUtils.isEmpty(if(special) IoTCfgCenter.specialAppKey else IoTCfgCenter.appKey) ||
            TextUtils.isEmpty(if(special) IoTCfgCenter.specialAppSecret else IoTCfgCenter.appSecret)
        ) {
            val error = IoTSDKError(ErrorCode.SDK_KEY_SECRET_ERROR)
            IoTLogger.e(TAG, "ak/sk lost ${request.url}", error)
            callback?.onFailure(request, error)
            return null
        }

        // Created before _IOT_TOKEN_ is removed and before params are cleared, so its saved copy
        // still holds the caller's original params for a retry.
        val iCallback = if(callback != null) CallbackImpl(request, callback) else null

        //公共头参
        val headers = IoTRequestHeader(if(special) IoTCfgCenter.specialAppKey!! else IoTCfgCenter.appKey!!, IoTCfgCenter.IOT_STAGE).headers
        for (entry in headers) {
            request.headers[entry.key] = entry.value
        }

        //token为空时，请求服务端接口前，SDK先前置判断，减少无效请求
        //token校验
        val token = if(request.apiAuthType == APIAuthType.IOT_AUTH) {
            //其中_IOT_TOKEN_为特殊参数，是用户指定的token覆盖
            val useToken = (request.params["_IOT_TOKEN_"] ?: if(special) IoTUserInfoCenter.specialToken else IoTUserInfoCenter.token).toString()
            // Removed so the override is not sent as a business parameter.
            request.params.remove("_IOT_TOKEN_")

            if (TextUtils.isEmpty(useToken)) {
                //没登录
                IoTLogger.e(TAG, "token is empty: ${request.url}")
                // For the special platform, an empty token still yields the synthetic response but
                // no callback notification.
                if(!special) {
                    tokenInvalidCallback?.onTokenInvalid(
                        platformType,
                        IoTSDKError(ErrorCode.API_TOKEN_INVALID)
                    )
                }
                // Goes straight to the caller's callback, not through CallbackImpl, so this
                // response never triggers a retry.
                callback?.onResponse(
                    request,
                    IoTResponseImpl(
                        null,
                        TOKEN_INVALIDATE_CODE,
                        "token is empty"
                    )
                )
                return null
            }

            //请求前先做token过期的校验
            if (!special && IoTUserInfoCenter.accessTokenExpireTime > 0 &&
                IoTUserInfoCenter.accessTokenExpireTime < System.currentTimeMillis()) {
                //如果过期则直接触发过期回调
                val invalidCallback = tokenInvalidCallback
                // A true return means the callback refreshed the token. Otherwise the caller gets
                // a synthetic expired response and nothing is sent.
                if (invalidCallback != null &&
                    invalidCallback.onTokenInvalid(platformType, IoTSDKError(ErrorCode.API_TOKEN_INVALID))) {
                    // Reads the stored token again because the callback may have replaced it.
                    IoTUserInfoCenter.token
                } else {
                    //token过期未处理
                    callback?.onResponse(
                        request,
                        IoTResponseImpl(
                            null,
                            TOKEN_INVALIDATE_CODE,
                            "token is expired"
                        )
                    )
                    return null
                }
            } else {
                useToken
            }
        } else ""

        //公参
        request.body = IoTRequestPayload(
            request.id,
            IoTRequestPayloadRequest(
                request.apiVersion!!,
                if(special) null else token,
                IoTCfgCenter.IOT_LANGUAGE,
                request.clientUniqueKey ?: "",
                if(special) token else null
            ),
            params = request.params.toMutableMap()//此处拷贝一份，不要直接赋值
        )
        // The payload holds its own copy, so emptying params here means signing below sees an
        // empty map. It is also why CallbackImpl must restore params before a retry.
        request.params.clear()

        //json content
        request.headers["Content-Type"] = "application/json; charset=utf-8"
        //content md5
        request.headers["Content-MD5"] = MessageDigestUtil.base64AndMD5(JsonUtils.toJsonString(request.body))
        request.headers["Accept"] = "application/json; charset=utf-8"

        //参与签名的头
        val headersToSign: List<String>? = arrayListOf("x-ca-key", "x-ca-timestamp", "x-ca-nonce")

        //sign
        val signatureValue = SignUtil.sign(
            if(special) IoTCfgCenter.specialAppSecret!! else IoTCfgCenter.appSecret!!,
            request.method.name,
            request.path,
            request.headers,
            null,
            request.params, headersToSign
        )
        // Computed after all headers are set, because the header map is an input to the signature.
        request.headers["x-ca-signature"] = signatureValue

        // The tracker receives the caller's original callback, not the wrapper.
        tracker.onRealSend(IoTRequestWrapper(request, iCallback?.getIotCallback(), request.body as IoTRequestPayload))
        return httpClient.sendAsync(request, iCallback)
    }

    inner class CallbackImpl constructor(request: IoTRequest, callback: IoTCallback) :
        ICallback {
        private val request = request
        private val callback = callback
        /**
         * Copied at construction, before send consumes the params, for use in a retry.
         */
        private val savedParams = request.params.toMutableMap()

        fun getIotCallback(): IoTCallback {
            return callback
        }

        override fun onFailure(request: IRequest?, exception: IoTSDKError) {
            retriedRequests.remove(this.request)
            callback.onFailure(this.request, exception)
            tracker.onFailure(this.request, exception)
        }

        override fun onResponse(request: IRequest?, response: String) {
            // Removing here, rather than just reading, clears the retry mark for every outcome of
            // this response. A request stays marked only while its resend is in flight.
            val alreadyRetried = retriedRequests.remove(this.request)
            // An unparseable body is reported through onFailure instead of onResponse.
            val iotResponse = JsonUtils.parseJson<IoTResponseImpl>(
                response,
                IoTResponseImpl::class.java
            ) ?: //异常
            return onFailure(request, IoTSDKError(ErrorCode.RESPONSE_PARSE_ERROR, null))
            iotResponse.rawData = response

            tracker.onResponse(this.request, iotResponse)

            //返回的token失效
            if (iotResponse.code == TOKEN_INVALIDATE_CODE) {
                //恢复时间状态，SDK不主动登出切换token， 通知使用方
                IoTUserInfoCenter.accessTokenExpireTime = -1L
                // Example: on the first 30314 reply, alreadyRetried is false. If the callback
                // returns true, the request is re-sent and marked. A second 30314 reply removes
                // the mark, gets true, and is delivered to the caller.
                if (!alreadyRetried) tokenInvalidCallback?.let {
                    if (it.onTokenInvalid(platformType, IoTSDKError(ErrorCode.API_TOKEN_INVALID))) {
                        // Refills the params that the first send cleared, including any
                        // _IOT_TOKEN_ override.
                        this.request.params.putAll(savedParams)
                        retriedRequests.add(this.request)
                        // A null return means send stopped early, and its early exit has already
                        // reported to the caller. The mark is dropped so that no stale entry
                        // remains.
                        if (send(this.request, callback) == null) {
                            retriedRequests.remove(this.request)
                        }
                        // The caller is not told about this invalid-token reply, only about the
                        // result of the retry.
                        return
                    }
                }
            }
            callback.onResponse(this.request, iotResponse)
        }
    }
}
