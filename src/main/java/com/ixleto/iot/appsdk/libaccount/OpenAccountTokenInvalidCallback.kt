/*
 * Handles a token-invalid signal for one of two account types, chosen by sdkMoe. For COMMON it
 * tries OpenAccount.refreshToken. If that fails while the user is still logged in, it resets the
 * login state, clears the user info and notifies the app. For SPECIAL it logs out and notifies
 * without any refresh. Only the COMMON path can return true.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.enums.UserLoginStatusEnum
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidRefreshCallback
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

/**
 * 账户下token失效回调
 */
class OpenAccountTokenInvalidCallback : IoTTokenInvalidRefreshCallback {

    override fun onTokenInvalid(sdkMoe: CloudPlatformTypeEnum, error: IoTSDKError): Boolean {
        IoTLogger.i(OpenAccount.TAG, "tokenInvalidCallback sdkMoe=$sdkMoe loginStatus=${OpenAccount.loginStatus} $error")
        if (sdkMoe == CloudPlatformTypeEnum.COMMON) {
            //服务商直接
            if (OpenAccount.loginStatus != UserLoginStatusEnum.LOGIN_ALREADY) return false
            val result = OpenAccount.refreshToken()
            IoTLogger.i(OpenAccount.TAG, "refreshToken result=$result")
            if (result == OpenAccount.RefreshResult.SUCCESS) {
                OpenAccount.delayExpireTokenTest()
            }
            // Any result other than FAILED counts as handled, so SUCCESS returns true.
            val method = result != OpenAccount.RefreshResult.FAILED
            if (!method && OpenAccount.loginStatus == UserLoginStatusEnum.LOGIN_ALREADY) {
                //刷新token失败，清空用户信息，重置登录状态，并反馈
                OpenAccount.loginStatus = UserLoginStatusEnum.NOT_LOGIN
                // userInfo is dropped and the app callback fired only when clearUserInfo returns
                // true.
                if (IoTUserInfoCenter.clearUserInfo()) {
                    OpenAccount.userInfo = null
                    OpenAccount.tokenInvalidCallback?.onTokenInvalid(error)
                }
            }
            return method
        } else if (sdkMoe == CloudPlatformTypeEnum.SPECIAL) {
            if (SpecialAccount.loginStatus != UserLoginStatusEnum.LOGIN_ALREADY) return false
            SpecialAccount.loginStatus = UserLoginStatusEnum.NOT_LOGIN
            if (IoTUserInfoCenter.clearSpecialUserInfo()) {
                SpecialAccount.specialTokenInvalidCallback?.onTokenInvalid(error)
            }
        }
        return false
    }
}
