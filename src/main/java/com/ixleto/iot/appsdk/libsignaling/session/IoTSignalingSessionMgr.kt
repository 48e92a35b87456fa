/*
 * Keeps the signaling connections in step with the user session for two independent platforms,
 * common and special. init registers a network callback for internet-capable networks. For each
 * platform that IoTCfgCenter supports, init also adds login and logout listeners on IoTDispatcher.
 * A login event rebuilds that platform's channels and starts its notification observers, and a
 * logout event releases them. Each platform has its own lock, logged-in flag and last-login
 * timestamp. resetSignaling resets only the platforms that are logged in, and uninit undoes
 * everything so that init can run again.
 */
package com.ixleto.iot.appsdk.libsignaling.session

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.MsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.SpecialDeviceNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.SpecialRegionManager
import com.ixleto.iot.appsdk.libsignaling.UserMsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.enums.ResetSignalCodeEnum
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingUserChannel
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 信令会话管理类 - 协调用户信道、设备信道与各类通知之间的生命周期
 */
object IoTSignalingSessionMgr {
    /**
     * Shared with NetworkChangeCallback so its log lines carry the same tag.
     */
    internal val logTag = IoTSignalingSessionMgr::class.java.simpleName

    /** 两次处理登录成功事件之间的最小间隔（毫秒）。 */
    private const val MIN_RESET_INTERVAL = 500

    /**
     * Stops init from running twice; uninit clears it so a later init registers everything again.
     */
    @Volatile
    private var initialized = false

    /**
     * Set only after the common login path has connected both channels; resetSignaling skips the
     * common reset while it is false.
     */
    @Volatile
    private var loggedIn = false

    /**
     * Set only after the special login path has connected its device manager; resetSignaling skips
     * the special reset while it is false.
     */
    @Volatile
    private var specialLoggedIn = false

    /**
     * Read from IoTCfgCenter in init and passed to every channel init call; it stays null until
     * init runs.
     */
    private var mobileUniqueId: String? =
        null

    /**
     * Kept together with networkCallback so that init and uninit can unregister the callback
     * registered earlier; both are nulled afterwards.
     */
    private var connectivityManager: ConnectivityManager? = null

    private var networkCallback: NetworkChangeCallback? = null

    /**
     * Separate locks, so a common login, logout or reset never waits on the special platform's
     * work, and the other way round.
     */
    private val commonLock = Any()
    private val specialLock = Any()

    /**
     * Time of the last accepted common login event, compared against MIN_RESET_INTERVAL; logout
     * zeroes it.
     */
    @Volatile
    private var lastLoginTime: Long = 0

    @Volatile
    private var lastSpecialLoginTime: Long = 0

    /** 普通用户登录成功回调，重新建立信令 */
    private val onLoginSuccessListener = EventEmitter.EventCallback {
        synchronized(commonLock) {
            val now = System.currentTimeMillis()
            // If a login was accepted at 10,000 ms, an event at 10,300 gives 300 < 500 and returns
            // without touching the channels; an event at 10,600 is handled.
            if (now - lastLoginTime < MIN_RESET_INTERVAL) {
                return@EventCallback
            }
            lastLoginTime = now
            // The region lookup runs on the IO dispatcher and is not awaited, so the channel setup
            // below does not wait for it.
            GlobalScope.launch(Dispatchers.IO) { RegionManager.getAllRegion() }
            // Releasing first drops whatever a previous login set up before the channels are
            // initialized again with the current app key.
            SignalingUserChannel.release()
            SignalingDeviceMgr.release()
            val appKey = IoTCfgCenter.appKey ?: ""
            // Each channel is initialized before it is connected, the user channel first and then
            // the device manager; a missing app key is passed as an empty string.
            SignalingUserChannel.init(appKey, mobileUniqueId)
            SignalingUserChannel.connect(appKey)
            SignalingDeviceMgr.init(appKey, mobileUniqueId)
            SignalingDeviceMgr.connect(appKey)
            MsgNotificationMgr.startObserve()
            UserMsgNotificationMgr.startObserve()
            loggedIn = true
        }
    }

    /** 以网络变化为原因重置信令 */
    @JvmStatic
    fun resetSignaling() {
        synchronized(commonLock) {
            // A platform is reset only when it is logged in and still supported by the config,
            // each under its own lock; both resets carry NETWORK_CHANGE as the reason.
            if (loggedIn == true) {
                if (IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.COMMON)) {
                    val rsCode = ResetSignalCodeEnum.NETWORK_CHANGE
                    SignalingUserChannel.reset(rsCode)
                    SignalingDeviceMgr.reset(rsCode)
                }
            }
        }
        synchronized(specialLock) {
            if (specialLoggedIn == true) {
                if (IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.SPECIAL)) {
                    val rsCode = ResetSignalCodeEnum.NETWORK_CHANGE
                    SpecialSignalingDeviceMgr.reset(rsCode)
                }
            }
        }
    }

    /** 特殊用户登录成功回调 */
    private val onSpecialLoginSuccessListener = EventEmitter.EventCallback {
        synchronized(specialLock) {
            val now = System.currentTimeMillis()
            // Same 500 ms interval check as the common login, using the special timestamp.
            if (now - lastSpecialLoginTime < MIN_RESET_INTERVAL) {
                return@EventCallback
            }
            lastSpecialLoginTime = now
            GlobalScope.launch(Dispatchers.IO) { SpecialRegionManager.getAllRegion() }
            // This path rebuilds only the special device manager and then starts the special
            // device notification observer.
            SpecialSignalingDeviceMgr.release()
            val specialAppKey = IoTCfgCenter.specialAppKey ?: ""
            SpecialSignalingDeviceMgr.init(specialAppKey, mobileUniqueId)
            SpecialSignalingDeviceMgr.connect(specialAppKey)
            SpecialDeviceNotificationMgr.startObserve()
            specialLoggedIn = true
        }
    }

    /** 特殊用户登出事件，清理信令资源 */
    private val onSpecialLogoutListener = EventEmitter.EventCallback {
        // Zeroed before the lock is taken, so a login that follows the logout passes the interval
        // check.
        lastSpecialLoginTime = 0
        synchronized(specialLock) {
            SpecialSignalingDeviceMgr.release()
            specialLoggedIn = false
        }
    }

    /** 用户退出登录，清理全部信令相关资源 */
    private val onLogoutListener = EventEmitter.EventCallback {
        lastLoginTime = 0
        synchronized(commonLock) {
            // Notification subscriptions are dropped before the channels are released.
            MsgNotificationMgr.unsubscribeAll()
            UserMsgNotificationMgr.unsubscribeAll()
            SignalingUserChannel.release()
            SignalingDeviceMgr.release()
            loggedIn = false
        }
    }

    fun init(context: Context) {
        if (initialized) {
            return
        }
        val start = System.currentTimeMillis()
        initialized = true
        IoTLogger.d(logTag, "init method enter")
        mobileUniqueId = IoTCfgCenter.mobileUniqueId
        // Removes a callback left from an earlier registration. After the nulling below, the
        // connectivityManager == null branch is always taken.
        if (networkCallback != null && connectivityManager != null) {
            connectivityManager?.unregisterNetworkCallback(networkCallback!!)
        }
        networkCallback = null
        connectivityManager = null
        networkCallback = NetworkChangeCallback()
        if (connectivityManager == null) {
            // If the service lookup does not return a ConnectivityManager, cm is null and no
            // callback is registered, although networkCallback stays set.
            val cm = context.applicationContext.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as? ConnectivityManager
            connectivityManager = cm
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            cm?.registerNetworkCallback(builder.build(), networkCallback!!)
        }
        // Each listener is removed first and then added only when has reports it absent, so a
        // listener cannot be registered twice.
        IoTDispatcher.off(
            "EVENT_USER_LOGIN_SUCCESS",
            onLoginSuccessListener
        )
        IoTDispatcher.off(
            "EVENT_USER_LOGOUT",
            onLogoutListener
        )
        IoTDispatcher.off(
            "EVENT_SPECIAL_USER_LOGIN_SUCCESS",
            onSpecialLoginSuccessListener
        )
        IoTDispatcher.off(
            "EVENT_SPECIAL_USER_LOGOUT",
            onSpecialLogoutListener
        )
        // Listeners are registered only for the platform types supported when init runs; a
        // platform enabled later is picked up only after uninit and init run again.
        if (IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.COMMON)) {
            IoTLogger.d(logTag, "registerListener COMMON ")
            if (!IoTDispatcher.has("EVENT_USER_LOGIN_SUCCESS", onLoginSuccessListener)) {
                IoTDispatcher.on("EVENT_USER_LOGIN_SUCCESS", onLoginSuccessListener)
            }
            if (!IoTDispatcher.has("EVENT_USER_LOGOUT", onLogoutListener)) {
                IoTDispatcher.on("EVENT_USER_LOGOUT", onLogoutListener)
            }
        }
        if (IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.SPECIAL)) {
            IoTLogger.d(logTag, "registerListener SPECIAL ")
            if (!IoTDispatcher.has("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onSpecialLoginSuccessListener)) {
                IoTDispatcher.on("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onSpecialLoginSuccessListener)
            }
            if (!IoTDispatcher.has("EVENT_SPECIAL_USER_LOGOUT", onSpecialLogoutListener)) {
                IoTDispatcher.on("EVENT_SPECIAL_USER_LOGOUT", onSpecialLogoutListener)
            }
        }
        IoTLogger.i(logTag, "init take " + (System.currentTimeMillis() - start) + "ms")
    }

    /**
     * 释放管理类的资源
     */
    fun uninit() {
        IoTLogger.d(logTag, "uninit")
        // Listeners are removed before the channels are released, so later login events no longer
        // reach this object.
        IoTDispatcher.off(
            "EVENT_USER_LOGIN_SUCCESS",
            onLoginSuccessListener
        )
        IoTDispatcher.off(
            "EVENT_USER_LOGOUT",
            onLogoutListener
        )
        IoTDispatcher.off(
            "EVENT_SPECIAL_USER_LOGIN_SUCCESS",
            onSpecialLoginSuccessListener
        )
        IoTDispatcher.off(
            "EVENT_SPECIAL_USER_LOGOUT",
            onSpecialLogoutListener
        )
        if (networkCallback != null && connectivityManager != null) {
            connectivityManager?.unregisterNetworkCallback(networkCallback!!)
        }
        networkCallback = null
        connectivityManager = null
        // Both platforms are released whether or not init registered them, each under its own
        // lock, and both logged-in flags are cleared.
        synchronized(commonLock) {
            SignalingUserChannel.release()
            SignalingDeviceMgr.release()
            loggedIn = false
        }
        synchronized(specialLock) {
            SpecialSignalingDeviceMgr.release()
            specialLoggedIn = false
        }
        // Cleared last, so init can run again only after everything above has been undone.
        initialized = false
    }
}
