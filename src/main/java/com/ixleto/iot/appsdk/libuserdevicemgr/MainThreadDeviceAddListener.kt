/*
 * Wraps an OnDeviceAddListener and forwards each status update to it, choosing the thread by where
 * the wrapper was constructed.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceAddStatus

/**
 * 设备添加结果回调监听器：若创建时位于主线程，则回调切回主线程执行
 */
class MainThreadDeviceAddListener(private val listener: OnDeviceAddListener) :
    OnDeviceAddListener {
    /**
     * Captured once at construction, not per callback, so the creating thread decides dispatch for
     * the wrapper's whole life.
     */
    private val isMainThread = ThreadManager.isMainThread()
    override fun onDeviceAddStatus(status: DeviceAddStatus, error: IoTSDKError?) {
        if (isMainThread) {
            ThreadManager.runOnUiThread { listener.onDeviceAddStatus(status, error) }
        } else {
            // Created off the main thread: the callback runs synchronously on whichever thread
            // reports the status.
            listener.onDeviceAddStatus(status, error)
        }
    }
}
