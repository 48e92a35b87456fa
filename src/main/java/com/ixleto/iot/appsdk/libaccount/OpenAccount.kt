/*
 * Keeps one user's sign-in state and calls the gateway's account endpoints. login, logout and
 * getUserProfile each launch a GlobalScope coroutine on the IO dispatcher and answer through an
 * OnResultListenerWrapper. login and logout move loginStatus and store or clear the token, user id
 * and gateway settings held in IoTUserInfoCenter and IoTServiceHostMgr. On first access the object
 * gives the API client an OpenAccountTokenInvalidCallback and subscribes to USER_LOGOUT
 * notifications. refreshToken blocks its thread while it requests a new token and reports whether
 * the stored token changed.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.enums.UserLoginStatusEnum
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo
import com.ixleto.iot.appsdk.libaccount.model.UserLoginReq
import com.ixleto.iot.appsdk.libaccount.model.UserLoginResp
import com.ixleto.iot.appsdk.libaccount.model.UserProfileRsp
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClientImpl
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.UserMsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.UserNotificationType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The account of the common platform: login with account and password (signed, no token), the
 * user's profile, logout, and the token refresh the API client asks for when the server reports
 * the token invalid or it has expired.
 */
object OpenAccount {
    const val TAG = "OpenAccount"

    enum class RefreshResult {
        SUCCESS,
        /** Another refresh already brought the token this caller needs. */
        ALREADY_REFRESHED,
        FAILED
    }

    /**
     * Volatile because the IO coroutines write it while other threads read it through isLoggedIn.
     */
    @Volatile
    internal var loginStatus: UserLoginStatusEnum = UserLoginStatusEnum.NOT_LOGIN

    /**
     * Filled by getLoginUserInfo and cleared by logout.
     */
    internal var userInfo: UserBaseInfo? = null

    internal var tokenInvalidCallback: IoTTokenInvalidCallback? = null

    /** A debugging aid: when above 0, a refreshed token is made to expire this many ms later. */
    var expireTokenTestDelayMs = 0L

    /**
     * One instance is shared by every refreshToken call.
     */
    private val refreshUserToken = RefreshUserToken()

    /**
     * Runs on first access to OpenAccount, so using any member installs both handlers.
     */
    init {
        initTokenInvalidCallback()
    }

    internal fun initTokenInvalidCallback() {
        IoTAPIClientImpl.tokenInvalidCallback = OpenAccountTokenInvalidCallback()
        UserMsgNotificationMgr.subscribe(UserNotificationType.USER_LOGOUT, OpenAccountUserLogoutCallback())
    }

    @JvmStatic
    fun setTokenInvalidCallback(callback: IoTTokenInvalidCallback) {
        // The callback is stored wrapped and replaces any earlier one.
        tokenInvalidCallback = IoTTokenInvalidCallbackWrapper(callback)
    }

    @JvmStatic
    fun isLoggedIn(): Boolean = loginStatus == UserLoginStatusEnum.LOGIN_ALREADY && IoTUserInfoCenter.token.isNotEmpty()

    @JvmStatic
    fun login(req: UserLoginReq, listener: OnResultListener<UserLoginResp>?) {
        val wrapper = OnResultListenerWrapper(listener)
        // Set before the request starts, so isLoggedIn gives false until a reply arrives.
        loginStatus = UserLoginStatusEnum.LOGIN_WAITING
        GlobalScope.launch(Dispatchers.IO) {
            // Sent without a token, since none exists before login.
            val result = GatewayAPIUtil.noAuthRequest("/client/account/login", req, UserLoginResp::class.java)
            // A missing reply, or one that is not a UserLoginResp, takes the error path.
            val resp = result.response?.data as? UserLoginResp
            if (resp == null) {
                loginStatus = UserLoginStatusEnum.NOT_LOGIN
                IoTUserInfoCenter.loginError()
                // Falls back to API_REQUEST_ERROR when the result carries no error of its own.
                wrapper.onError(result.error ?: IoTSDKError(ErrorCode.API_REQUEST_ERROR))
                return@launch
            }
            // Saved before the listener runs, so the listener already sees the new token.
            saveLogin(resp)
            wrapper.onResult(resp)
        }
    }

    private fun saveLogin(resp: UserLoginResp) {
        // A login that moved the user to another region answers with that region's gateway.
        resp.regionId?.let { IoTServiceHostMgr.REGION_ID = it }
        // An empty domain keeps the current gateway, and the protocol changes only together with a
        // domain.
        if (!resp.regionGatewayDomain.isNullOrEmpty()) {
            IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = resp.regionGatewayDomain
            resp.regionGatewayProtocol?.let { IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = it }
        }
        IoTUserInfoCenter.nickname = resp.nickname
        loginStatus = UserLoginStatusEnum.LOGIN_ALREADY
        IoTUserInfoCenter.setUserInfo(resp.accessToken, resp.userId, resp.accessTokenExpireTime, resp.refreshToken)
    }

    @JvmStatic
    fun logout(listener: OnResultListener<Boolean>?) {
        val wrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val result = GatewayAPIUtil.authRequest("/client/account/logout", null, null)
            // Local state is cleared once the request returns, whether or not the server accepted
            // the logout.
            loginStatus = UserLoginStatusEnum.NOT_LOGIN
            userInfo = null
            IoTUserInfoCenter.clearUserInfo(true)
            if (result.response != null) wrapper.onResult(true) else wrapper.onError(result.error!!)
        }
    }

    @JvmStatic
    fun getUserProfile(listener: OnResultListener<UserBaseInfo>?) {
        val wrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val result = GatewayAPIUtil.authRequest("/client/account/user/profile", null, UserProfileRsp::class.java)
            val rsp = result.response?.data as? UserProfileRsp
            if (rsp == null) {
                wrapper.onError(result.error ?: IoTSDKError(ErrorCode.API_REQUEST_ERROR))
                return@launch
            }
            // Stored first, because getLoginUserInfo reads the first account from this list.
            IoTUserInfoCenter.accountList = rsp.userAccountList
            if (rsp.avatarUrl.isNullOrEmpty()) {
                // With no avatar, the answer is built at once from the stored values.
                wrapper.onResult(getLoginUserInfo())
            } else {
                loginUserInfoHeadImageTask(rsp, listener, wrapper, IoTSDKError(ErrorCode.API_TOKEN_INVALID))
            }
        }
    }

    internal fun getLoginUserInfo(): UserBaseInfo {
        val info = UserBaseInfo(
            IoTUserInfoCenter.userId,
            IoTUserInfoCenter.accountList.firstOrNull() ?: com.ixleto.iot.appsdk.libcommon.model.UserAccount(),
            IoTUserInfoCenter.nickname,
            IoTServiceHostMgr.REGION_ID,
            IoTUserInfoCenter.headImage
        )
        userInfo = info
        return info
    }

    /** A signed download URL for the avatar file; noCache when the caller waits for it. */
    internal suspend fun getUserHeadImgUrl(avatarUrl: String, noCache: Boolean): String? =
        OssDownloadPicCache.getDownloadUrl(avatarUrl, noCache)

    /**
     * Runs on the thread of the request that found the token invalid, which waits for the new
     * token before it retries.
     */
    internal fun refreshToken(): RefreshResult {
        // Kept to compare with the token the refresh returns.
        val before = IoTUserInfoCenter.token
        val refreshToken = IoTUserInfoCenter.refreshToken
        // With no refresh token stored, no request is made.
        if (refreshToken.isNullOrEmpty()) return RefreshResult.FAILED
        // runBlocking holds the calling thread until the refresh returns; a null reply, or one
        // that is not a UserLoginResp, gives FAILED.
        val resp = runBlocking { refreshUserToken.refreshToken(refreshToken) }?.data as? UserLoginResp
            ?: return RefreshResult.FAILED
        // If the server returns the same access token held on entry, nothing is stored.
        if (resp.accessToken == before) return RefreshResult.ALREADY_REFRESHED
        IoTLogger.i(TAG, "token refreshed for user ${resp.userId}")
        // Stores the new access token, user id, expiry and refresh token together.
        IoTUserInfoCenter.setUserInfo(resp.accessToken, resp.userId, resp.accessTokenExpireTime, resp.refreshToken)
        return RefreshResult.SUCCESS
    }

    internal fun delayExpireTokenTest() {
        if (expireTokenTestDelayMs > 0) {
            // Example: a delay of 30000 sets the expiry 30 seconds from now; 0 leaves the expiry
            // alone.
            IoTUserInfoCenter.accessTokenExpireTime = System.currentTimeMillis() + expireTokenTestDelayMs
        }
    }
}
