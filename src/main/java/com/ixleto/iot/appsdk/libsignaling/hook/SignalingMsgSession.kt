package com.ixleto.iot.appsdk.libsignaling.hook

import com.ixleto.iot.appsdk.libsignaling.enums.ResetSignalCodeEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum

/**
 * Contract for the long-connection session. reConnect's delay defaults to 0. Overrides cannot
 * declare their own default, so every implementation gets 0. The listener add and remove methods
 * report whether the call succeeded.
 */
interface SignalingMsgSession {
    /**
     * 初始化长连接
     * @param appKey 应用Key
     * @param phoneMac 设备mac地址
     */
    fun init(appKey: String, phoneMac: String?)


    /**
     * 断开连接
     */
    fun disconnect()


    /**
     * 获取当前连接
     */
    fun getCurrentChannel(): SignalingChannelModeItemEnum?


    /**
     * 强制重连
     */
    fun reConnect(delay: Long = 0)


    /**
     * 释放长连接
     */
    fun release()


    /**
     * 建立连接
     */
    fun connect(appKey: String)


    /**
     * 建立连接并设置Token
     */
    fun connect(appKey: String, token: String)


    /**
     * 使用appKey和Token建立连接
     * @param appKey 应用Key
     * @param token 登录Token
     * @param destroy 是否销毁
     */
    fun connect(appKey: String, token: String, destroy: Boolean)


    // 重置状态
    fun reset(code: ResetSignalCodeEnum)


    /**
     * 监听长连接状态变化，状态变化回调
     *
     * @param listener 监听回调
     * @return 是否添加成功
     */
    fun addConnectionMessageListener(listener: SignalingConnectionListener) : Boolean

    /**
     * 移除长连接状态监听
     * @param listener 监听回调
     * @return 是否移除成功
     */
    fun removeConnectionMessageListener(listener: SignalingConnectionListener) : Boolean
}
