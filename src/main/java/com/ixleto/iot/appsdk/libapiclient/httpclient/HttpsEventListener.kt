package com.ixleto.iot.appsdk.libapiclient.httpclient

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.io.IOException
import java.net.InetAddress
import okhttp3.Call
import okhttp3.EventListener

/** OkHttp event listener that logs DNS results and failed calls of the secure client. */
class HttpsEventListener : EventListener() {
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        IoTLogger.d("HttpsEventListener", "dns $domainName -> $inetAddressList")
    }

    override fun callFailed(call: Call, ioe: IOException) {
        IoTLogger.e("HttpsEventListener", "call failed ${call.request().url} ${ioe.message}")
    }
}
