package com.ixleto.iot.appsdk.libapiclient.httpclient

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import okhttp3.Call

/**
 * API客户端接口
 */
interface IoTAPIClient {

    /**
     * 发送请求（异步）
     * @param request [IoTRequest]
     * @param callback [IoTCallback]
     */
    fun send(request: IoTRequest, callback: IoTCallback?): Call?
}
