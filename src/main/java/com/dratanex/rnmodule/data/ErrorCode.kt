/*
 * Lists the failure kinds reported to RN; ErrorPayload carries one as its code and defaults to
 * UNKNOWN_ERROR.
 */
package com.dratanex.rnmodule.data

/**
 * 错误码枚举
 */
enum class ErrorCode {
    PHONE_BLUETOOTH_NOT_ENABLED,
    BLUETOOTH_CONNECT_FAILED,
    BLUETOOTH_TIMEOUT,
    BLUETOOTH_DISCONNECTED,
    BLUETOOTH_UNANTHIROZED,
    OTA_DOWNLOAD_FAILED,
    OTA_INSTALL_FAILED,
    OTA_CANCELLED,
    AI_PERMISSION_DENIED,
    AI_RECORDING_FAILED,
    AI_TRANSLATE_FAILED,
    UNKNOWN_ERROR,
    INVALID_PARAMS,
}
