package com.ixleto.iot.appsdk.libapiclient.constant

/**
 * Polaris IoT Http Header
 */
object HttpHeader {

    /**
     *  Accept
     */
    const val HTTP_HEADER_ACCEPT = "Accept"

    /**
     * Content-MD5
     */
    const val HTTP_HEADER_CONTENT_MD5 = "Content-MD5"

    /***
     * Content-Type
     */
    const val HTTP_HEADER_CONTENT_TYPE = "Content-Type"

    /***
     * Date
     */
    const val HTTP_HEADER_DATE = "Date"

    /**
     *  Useragent
     */
    const val HTTP_HEADER_USER_AGENT = "User-Agent"

    /***
     * mobileAgent
     */
    const val HTTP_HEADER_MOBILE_AGENT = "mobileAgent"

    /***
     * u-mdc-ctx
     */
    const val HTTP_HEADER_U_MDC_CTX = "u-mdc-ctx"

    /***
     * 请求 id
     */
    const val HTTP_HEADER_REQ_ID_KEY = "msgTraceId"
}
