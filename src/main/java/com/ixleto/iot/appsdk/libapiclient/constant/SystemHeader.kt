package com.ixleto.iot.appsdk.libapiclient.constant

/**
 * 阿里定义的header
 * Ali System Http Header
 */
object SystemHeader {
    /***
     * 阿里云格式签名
     */
    const val X_CA_SIGNATURE = "x-ca-signature" //sign

    /***
     *  阿里云ak key
     */
    const val X_CA_KEY = "x-ca-key"                          //accessKey

    /***
     *  阿里云签名HEADERS k-v同时存在的key-name
     */
    const val X_CA_SIGNATURE_HEADERS = "x-ca-signature-headers"

    /***
     *  Api gateway stage
     */
    const val X_CA_STAGE = "x-ca-stage"

    /***
     * 随机数
     */
    const val X_CA_NONCE = "x-ca-nonce"

    /***
     * 时间戳
     */
    const val X_CA_TIMESTAMP = "x-ca-timestamp"
}
