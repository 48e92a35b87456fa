/*
 * Network callback that only logs: onAvailable at info level and onLost at warning level, both
 * under the session manager's logTag. It starts no signaling action itself.
 */
package com.ixleto.iot.appsdk.libsignaling.session

import android.net.ConnectivityManager
import android.net.Network

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

/**
 * Android网络变化监听类
 *
 */
class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        IoTLogger.i(
            IoTSignalingSessionMgr.logTag, "Network onAvailable: $network"
        )
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        IoTLogger.w(IoTSignalingSessionMgr.logTag, "Network onLost: $network")
    }
}
