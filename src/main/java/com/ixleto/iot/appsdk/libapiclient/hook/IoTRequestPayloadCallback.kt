package com.ixleto.iot.appsdk.libapiclient.hook

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback

/**
 *  调用API请求的回调
 *
 */
interface IoTRequestPayloadCallback : IoTCallback {

    /**
     * 请求数据就绪时的回调
     */
    fun onIoTRequestPayloadReady()
}
