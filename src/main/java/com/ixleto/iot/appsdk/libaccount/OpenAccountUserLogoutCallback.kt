/*
 * Reacts to a user logout notification pushed over signaling by clearing the locally stored user
 * info. It then tells the app through OpenAccount's token-invalid callback, using a
 * SERVER_NOTIFY_LOGOUT error.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.UserMessageNotificationCallback
import com.ixleto.iot.appsdk.libsignaling.UserNotificationMessage

/**
 * 用户登出回调
 * 清除本地用户信息，通知sdk使用方
 */
class OpenAccountUserLogoutCallback : UserMessageNotificationCallback() {

    override fun onMessage(message: UserNotificationMessage) {
        IoTLogger.i(OpenAccount.TAG, "setTokenInvalidCallback onMessage USER_LOGOUT")
        // The message content is not inspected; every notification triggers the logout.
        IoTUserInfoCenter.clearUserInfo(true)
        OpenAccount.tokenInvalidCallback?.onTokenInvalid(IoTSDKError(ErrorCode.SERVER_NOTIFY_LOGOUT))
    }
}
