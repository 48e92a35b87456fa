/*
 * Defines the SDK's exception, which carries an integer code, an optional trace id and an optional
 * cause. Every constructor chain ends in the four-argument constructor, which hands message and
 * cause to Exception and stores all fields. The message getter returns an empty string for any
 * message containing a character in U+4E00–U+9FA5 unless IoTCfgCenter.IOT_LANGUAGE is exactly
 * zh_CN. toString builds [code], then [traceId] if non-empty, then the filtered message.
 */
package com.ixleto.iot.appsdk.libcommon.constants

import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode

class IoTSDKError : Exception {

    /**
     * 错误码
     */
    val code: Int
    private val traceId: String?
    override val cause: Throwable?

    constructor() : this(ErrorCode.UNKNOWN_ERROR)

    constructor(errorCode: ErrorCode) : this(errorCode, null)
    constructor(errorCode: ErrorCode, cause: Throwable?) : this(
        errorCode.code,
        errorCode.message,
        null,
        cause
    )

    constructor(code: Int, errorMessage: String?) : this(code, errorMessage, null, null)
    constructor(code: Int, errorMessage: String?, traceId: String) : this(code, errorMessage, traceId, null)
    constructor(code: Int, errorMessage: String?, cause: Throwable) : this(code, errorMessage, null, cause)
    constructor(code: Int, errorMessage: String? = "", traceId: String? = null, cause: Throwable?) : super(
        errorMessage,
        cause
    ) {
        this.code = code
        this.traceId = traceId
        this.cause = cause
    }


    /**
     * Takes the throwable's hashCode as the code and its message as text; no cause is passed, so
     * the original throwable is not kept.
     */
    constructor(error: Throwable) : this(error.hashCode(), error.message)

    /**
     * 获取错误信息，非中文环境下屏蔽包含中文的信息
     */
    override val message: String?
        get() {
            var msg: String? = super.message
            if (msg != null) {
                val isChinese = IoTCfgCenter.IOT_LANGUAGE == "zh_CN"
                // For example, with IOT_LANGUAGE en_US and message 网络错误, msg becomes empty, so
                // toString returns only the [code] part.
                if (isChinese.not() && Regex("[\u4e00-\u9fa5]").containsMatchIn(msg)) {
                    msg = ""
                }
            }
            return msg
        }

    override fun toString(): String {
        var sd: String = "[$code]"
        if (traceId != null && traceId!!.isNotEmpty()) {
            sd = "$sd[$traceId]"
        }
        val message = this.message
        if (message != null && message.isNotEmpty()) {
            sd = "$sd${this.message}"
        }
        return sd
    }
}
