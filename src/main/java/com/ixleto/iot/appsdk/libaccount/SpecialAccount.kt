/*
 * Tracks login to the special data center. specialLogin uses loginStatus to reject a new attempt
 * while one is waiting. Otherwise it resolves DNS for the configured special domain on an IO
 * coroutine, then stores the token and marks the user logged in. specialLogout clears the stored
 * user info and resets the status. The init block runs on first access to the object, setting up
 * OpenAccount's token-invalid callback and SpecialUserEntityMgr before any method runs.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.enums.UserLoginStatusEnum
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidCallbackWrapper
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.HttpAPIDNS
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.model.DnsInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SpecialAccount {

    private val tag: String = "SpecialAccount"

    /**
     * Set only through setSpecialTokenInvalidCallback, which wraps the caller's callback.
     */
    internal var specialTokenInvalidCallback: IoTTokenInvalidCallbackWrapper? = null

    /**
     * Written from the IO coroutine and read by callers on other threads, so it is volatile for
     * visibility.
     */
    @Volatile
    internal var loginStatus: UserLoginStatusEnum = UserLoginStatusEnum.NOT_LOGIN

    init {
        OpenAccount.initTokenInvalidCallback()
        SpecialUserEntityMgr.init()
    }

    @JvmStatic
    fun setSpecialTokenInvalidCallback(callback: IoTTokenInvalidCallback) {
        IoTLogger.i(tag, "call setTokenInvalidCallback")
        specialTokenInvalidCallback = IoTTokenInvalidCallbackWrapper(callback)
    }

    @JvmStatic
    fun specialLogin(
        token: String,
        timeoutSeconds: Int,
        listener: OnResultListener<Boolean>
    ) {
        // A call made while a login is waiting returns without ever invoking its listener.
        if (loginStatus == UserLoginStatusEnum.LOGIN_WAITING) {
            IoTLogger.w(tag, "call specialLogin too frequent, ignore")
            return
        }
        loginStatus = UserLoginStatusEnum.LOGIN_WAITING
        val listenerWrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val dnsInfo = DnsInfo(
                "specialDataCenter",
                IoTCfgCenter.specialDataCenterDomain,
                IoTCfgCenter.specialDataCenterSchema
            )
            val suspendResponse = HttpAPIDNS.getSpecialDNS(
                dnsInfo,
                timeoutSeconds,
                5
            )
            // On a DNS error the status returns to NOT_LOGIN so a later attempt is allowed, and
            // the token is not stored.
            if (suspendResponse.error != null) {
                loginStatus = UserLoginStatusEnum.NOT_LOGIN
                listenerWrapper.onError(suspendResponse.error!!)
                return@launch
            }
            // The token is saved before the status becomes LOGIN_ALREADY, so it is already stored
            // once the status reports a login.
            IoTUserInfoCenter.setSpecialLoginToken(token)
            loginStatus = UserLoginStatusEnum.LOGIN_ALREADY
            listenerWrapper.onResult(true)
        }
    }

    @JvmStatic
    fun specialLogout() {
        // This runs whatever the current status is.
        IoTUserInfoCenter.clearSpecialUserInfo(true)
        loginStatus = UserLoginStatusEnum.NOT_LOGIN
    }

}
