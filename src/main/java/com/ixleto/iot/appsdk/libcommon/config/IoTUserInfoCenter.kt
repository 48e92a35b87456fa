/*
 * Holds the signed-in user's session for the app in one process-wide object, keeping each field
 * both in memory and in SharedPreferences. Getters reload a field from storage when its in-memory
 * value looks unset, and setters remove the stored key for empty or negative values. setUserInfo
 * and setSpecialLoginToken store credentials and then emit a login event through IoTDispatcher,
 * ignoring the same token sent again within one second. clearUserInfo and clearSpecialUserInfo
 * emit a logout event and wipe state, but refuse for 30 seconds after the last login unless
 * forced.
 */
package com.ixleto.iot.appsdk.libcommon.config

import android.text.TextUtils

import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.UserAccount
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object IoTUserInfoCenter {

    private const val LOG_TAG = "IoTUserInfoCenter"

    /**
     * 上次设置用户信息的时间
     */
    @Volatile
    private var lastUserInfoSetTime = 0L

    /**
     * 当前用户token
     */
    @Volatile
    var token = ""
        get() {
            // An empty value counts as not loaded, so each read of an empty token goes back to
            // SharedPreferences.
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceUtil.getString("SP_KEY_TOKEN")
            }
            return field
        }
        /**
         * Only this object can write the token, through setUserInfo and the delayed clear in
         * clearUserInfo. An empty value deletes the stored key instead of saving an empty string.
         */
        private set(value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_TOKEN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_TOKEN", value)
            }
        }

    /**
     * token刷新令牌
     */
    @Volatile
    var refreshToken: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceUtil.getString("SP_KEY_REFRESH_TOKEN")
            }
            return field
        }
        set(value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_REFRESH_TOKEN")
            } else {
                // TextUtils.isEmpty returns true for null, so value cannot be null in this branch
                // and the non-null assertion holds.
                SharedPreferenceUtil.putString("SP_KEY_REFRESH_TOKEN", value!!)
            }
        }

    /**
     * token过期时间
     */
    @Volatile
    var accessTokenExpireTime = -1L
        get() {
            // Zero and negative both trigger a reload. A stored 0 is therefore read back from
            // SharedPreferences on every access, while only negatives delete the key.
            if (field <= 0L) {
                field = SharedPreferenceUtil.getLong("SP_KEY_TOKEN_EXPIRE", -1L)
            }
            return field
        }
        set(value) {
            field = value
            if (value < 0L) {
                SharedPreferenceUtil.remove("SP_KEY_TOKEN_EXPIRE")
            } else {
                SharedPreferenceUtil.putLong("SP_KEY_TOKEN_EXPIRE", value)
            }
        }

    /**
     * 上次设置特殊登录token的时间
     */
    @Volatile
    private var lastSpecialLoginTime = 0L


    /**
     * [cpte = CloudPlatformTypeEnum.SPECIAL]
     * 特殊登录token
     */
    @Volatile
    var specialToken = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceUtil.getString("SP_KEY_SPECIAL_TOKEN")
            }
            return field
        }
        private set(value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_SPECIAL_TOKEN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_SPECIAL_TOKEN", value)
            }
        }

    /**
     * [cpte = CloudPlatformTypeEnum.COMMON]
     * 公共账号ID
     */
    @Volatile
    var userId = -1L
        get() {
            // Any negative userId means no common-account user. The getter reloads for values at
            // or below -1, and the setter removes the key for any value below 0.
            if (field <= -1L) {
                field = SharedPreferenceUtil.getLong("SP_KEY_USERID", -1L)
            }
            return field
        }
        set(value) {
            field = value
            if (value < 0L) {
                SharedPreferenceUtil.remove("SP_KEY_USERID")
            } else {
                SharedPreferenceUtil.putLong("SP_KEY_USERID", value)
            }
        }
    /**
     * [cpte = CloudPlatformTypeEnum.COMMON]
     * 公共账号昵称
     */
    var nickname: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceUtil.getString("SP_KEY_USER_NICKNAME", "")
            }
            return field
        }
        set(value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_USER_NICKNAME")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_USER_NICKNAME", value!!)
            }
        }
    /**
     * [cpte = CloudPlatformTypeEnum.COMMON]
     * 公共账号头像
     */
    var headImage: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceUtil.getString("SP_KEY_USER_HEAD_IMG", "")
            }
            return field
        }
        set(value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_USER_HEAD_IMG")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_USER_HEAD_IMG", value!!)
            }
        }
    /**
     * [cpte = CloudPlatformTypeEnum.COMMON]
     * 公共账号列表
     */
    var accountList: List<UserAccount> = listOf()
        get() {
            // The list is cached as a JSON array. If the stored string is empty, cannot be parsed
            // or gives an empty list, the field stays empty and the next read tries again.
            if (field.isEmpty()) {
                val jsonData = SharedPreferenceUtil.getString("SP_KEY_USER_ACCOUNT_LIST", "")
                if (!TextUtils.isEmpty(jsonData)) {
                    val list = JsonUtils.parseArray(jsonData, UserAccount::class.java)
                    if (list != null && list.isNotEmpty()) {
                        field = list
                    }
                }
            }
            return field
        }
        set(value) {
            field = value
            if (value.isEmpty()) {
                SharedPreferenceUtil.remove("SP_KEY_USER_ACCOUNT_LIST")
            } else {
                // The list is written as one JSON string, matching the parseArray call in the
                // getter.
                SharedPreferenceUtil.putString("SP_KEY_USER_ACCOUNT_LIST", JsonUtils.toJsonString(value))
            }
        }

    /**
     * 信令连接超时时间
     */
    var signalingConnectTimeout = 4

    /**
     * 信令重连间隔
     */
    var signalingReconnectInterval = 1

    /**
     * 信令心跳间隔
     */
    var signalingHeartbeatInterval = 10

    /**
     * 信令心跳超时次数
     */
    var signalingHeartbeatTimeoutCount = 2

    /**
     * 设置信令配置
     * @param connectTimeout 连接超时时间
     * @param reconnectInterval 重连间隔
     * @param heartbeatInterval 心跳间隔
     * @param heartbeatTimeoutCount 心跳超时次数
     */
    fun setSignalingConfig(
        connectTimeout: Int, reconnectInterval: Int,
        heartbeatInterval: Int, heartbeatTimeoutCount: Int
    ) {
        // Values are copied without any range check.
        signalingConnectTimeout = connectTimeout
        signalingReconnectInterval = reconnectInterval
        signalingHeartbeatInterval = heartbeatInterval
        signalingHeartbeatTimeoutCount = heartbeatTimeoutCount
    }

    /**
     * 设置特殊登录token
     */
    fun setSpecialLoginToken(token: String) {
        val nowTime = System.currentTimeMillis()
        // This drops a repeat of the same token within 1000 ms. For example, a call with "a" at
        // t=0 is accepted, a second "a" at t=500 ms is only logged, and "a" at t=1200 ms is
        // accepted again. A different token is always accepted.
        if (specialToken == token && nowTime - lastSpecialLoginTime < 1 * 1000L) {
            IoTLogger.i(LOG_TAG, "setSpecialLoginToken repeat")
        } else {
            // This timestamp also drives the 30-second guard in clearSpecialUserInfo.
            lastSpecialLoginTime = nowTime
            specialToken = token
            IoTDispatcher.emit("EVENT_SPECIAL_USER_LOGIN_SUCCESS")
        }
    }

    /**
     * 设置用户信息
     * @param token 用户token
     * @param userId 用户ID
     * @param accessTokenExpireTime token过期时间
     * @param refreshToken token刷新令牌
     */
    fun setUserInfo(token: String, userId: Long, accessTokenExpireTime: Long, refreshToken: String?) {
        val nowTime = System.currentTimeMillis()
        // Only the token is compared, so a call with the same token but a different userId within
        // one second is also dropped.
        if (this.token == token && nowTime - lastUserInfoSetTime < 1 * 1000L) {
            IoTLogger.i(
                LOG_TAG,
                "setUserInfo userId=${userId} repeat"
            )
        } else {
            IoTLogger.i(LOG_TAG, "setUserInfo userId=${userId}")
            lastUserInfoSetTime = nowTime
            // All fields are stored before the event is emitted, so listeners read the new
            // session.
            this.token = token
            this.userId = userId
            this.accessTokenExpireTime = accessTokenExpireTime
            this.refreshToken = refreshToken
            IoTDispatcher.emit("EVENT_USER_LOGIN_SUCCESS")
        }
    }

    /**
     * 清理特殊登录用户信息
     */
    fun clearSpecialUserInfo(isForceLogout: Boolean = false): Boolean {
        val cpte = CloudPlatformTypeEnum.SPECIAL
        // Returns false without doing anything when the SPECIAL platform type is not supported or
        // no special token is held.
        if (IoTCfgCenter.supportCloudPlatformType(cpte) && !TextUtils.isEmpty(specialToken)) {
            if (isForceLogout) {
                // Resetting the timestamp to 0 makes the elapsed time far exceed 30 s, so a forced
                // logout always passes the guard below.
                lastSpecialLoginTime = 0L
            }
            val nowTime = System.currentTimeMillis()
            // A clear soon after a login is refused. For example, with a login at t=0, a clear at
            // t=10 s returns false, while a clear at t=31 s goes ahead.
            if ((nowTime - lastSpecialLoginTime) < (30 * 1000L)) {
                IoTLogger.w(LOG_TAG, "clearSpecialUserInfo ignore")
                return false
            } else {
                IoTLogger.i(LOG_TAG, "clearSpecialUserInfo")
                // The event is emitted before the token is cleared, so listeners can still read
                // specialToken while handling it.
                IoTDispatcher.emit("EVENT_SPECIAL_USER_LOGOUT", cpte)
                this.specialToken = ""
                return true
            }
        }
        return false
    }

    /**
     * 清理用户信息
     */
    fun clearUserInfo(isForceLogout: Boolean = false): Boolean {
        val cpte = CloudPlatformTypeEnum.COMMON
        // A userId above -1 is the sign that a common-account user is signed in; otherwise nothing
        // happens and false is returned.
        if (IoTCfgCenter.supportCloudPlatformType(cpte) && userId > -1L) {
            if (isForceLogout) {
                lastUserInfoSetTime = 0L
            }
            val nowTime = System.currentTimeMillis()
            if ((nowTime - lastUserInfoSetTime) < (30 * 1000L)) {
                IoTLogger.i(LOG_TAG, "clearUserInfo ignore. $userId")
                return false
            } else {
                IoTLogger.i(LOG_TAG, "clearUserInfo $userId")
                // The event goes out before any field is reset, so listeners still see the old
                // userId and profile. The token outlives this method.
                IoTDispatcher.emit("EVENT_USER_LOGOUT", cpte)
                this.userId = -1L
                this.nickname = ""
                this.accountList = emptyList()
                this.headImage = ""
                this.refreshToken = ""
                this.accessTokenExpireTime = -1L
                // 延迟清除token
                val clearSetTime = lastUserInfoSetTime
                GlobalScope.launch {
                    delay(200)
                    if (lastUserInfoSetTime == clearSetTime) {
                        this@IoTUserInfoCenter.token = ""
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * 登录错误
     */
    fun loginError() {
        IoTLogger.i(LOG_TAG, "loginError")
        // Only emits the error event; no stored session state is changed.
        IoTDispatcher.emit("EVENT_USER_LOGIN_ERROR")
    }
}
