/*
 * Singleton EventEmitter that declares the login and logout event names. Each constant's string
 * equals its own name, so the event key reads the same wherever it is passed.
 */
package com.ixleto.iot.appsdk.libcommon.dispatch

object IoTDispatcher : EventEmitter() {
    /** Special User用户登录成功 */
    const val EVENT_SPECIAL_USER_LOGIN_SUCCESS = "EVENT_SPECIAL_USER_LOGIN_SUCCESS"

    /** 用户登录失败 */
    const val EVENT_USER_LOGIN_ERROR = "EVENT_USER_LOGIN_ERROR"

    /** Special User用户登出 */
    const val EVENT_SPECIAL_USER_LOGOUT = "EVENT_SPECIAL_USER_LOGOUT"

    /** 用户登录成功 */
    const val EVENT_USER_LOGIN_SUCCESS = "EVENT_USER_LOGIN_SUCCESS"

    /** 用户登出 */
    const val EVENT_USER_LOGOUT = "EVENT_USER_LOGOUT"
}
