/*
 * Each SDK error pairs a numeric code with an English message, and IoTSDKError can be built from
 * an entry. Codes group by range: -1 is unknown, 1001 to 1012 cover setup, requests and data, 2001
 * is signaling, and 3001 to 3007 cover the thing model.
 */
package com.ixleto.iot.appsdk.libcommon.enums

/**
 * SDK-side error codes; server codes (e.g. 30314 token invalid) are carried as plain numbers.
 */
enum class ErrorCode(val code: Int, val message: String) {
    UNKNOWN_ERROR(-1, "unknown error"),
    NEED_DOMAIN(1001, "domain is not set, set the country first"),
    SDK_KEY_SECRET_ERROR(1002, "app key or app secret is not set"),
    API_TOKEN_INVALID(1003, "token is invalid"),
    REQUEST_PARAM_ERROR(1004, "request params error"),
    NETWORK_REQUEST_ERROR(1005, "network request error"),
    RESPONSE_PARSE_ERROR(1006, "response parse error"),
    API_REQUEST_ERROR(1007, "api request error"),
    GET_DNS_FAILED(1008, "get data center failed"),
    SERVER_NOTIFY_LOGOUT(1009, "logged out by the server"),
    UPLOAD_IMG_ERROR(1010, "upload image error"),
    TIME_OUT_OF_REGION(1011, "time is out of the device's region history"),
    ENTITY_NOT_WRITABLE(1012, "entity is not writable"),
    SIGNALING_RSP_TIMEOUT(2001, "signaling response timeout"),
    THING_MODEL_NEED_INIT(3001, "thing model is not initialised"),
    THING_MODEL_INIT_FAILED(3002, "thing model init failed"),
    THING_MODEL_INIT_FAILED_INFO(3003, "thing model init failed: thing info"),
    THING_MODEL_INIT_FAILED_PROPERTIES(3004, "thing model init failed: properties"),
    THING_MODEL_INIT_FAILED_TSL(3005, "thing model init failed: tsl"),
    THING_MODEL_SET_PROPERTIES_TIMEOUT(3006, "set properties timeout"),
    /**
     * The keys named here, compress and compressData, are the ones SigCompressType describes for
     * compressed params.
     */
    THING_SERVICE_FORBIDDEN(3007, "params must not hold compress or compressData")
}
