package com.ixleto.iot.appsdk.libsignaling.hook

/**
 * 长连接状态监听，连接状态变更后会触发此方法
 */
interface SignalingConnectionListener {

    /**
     * 长连接开启
     * @param status 状态码
     * @param message 状态信息
     */
    fun onOpen(status: Int, message: String?)

    /**
     * 长连接关闭
     * @param code 关闭码
     * @param reason 关闭原因
     * @param remote 是否是远端关闭
     */
    fun onClose(code: Int, reason: String?, remote: Boolean)
}
