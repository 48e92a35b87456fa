/*
 * Adapts responses for an IoTCallback. Any code other than 200 becomes an IoTSDKError that goes to
 * onFailure. A 200 response has its data parsed into classType before it is forwarded. Failures
 * pass through unchanged.
 */
package com.ixleto.iot.appsdk.libapiclient.callback

import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

class IoTJsonCallback(private val iotCallback: IoTCallback, private val classType: Class<*>?):IoTCallback {

    companion object{
        private const val TAG = "IoTJsonCallback"
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        if(response.code != 200){
            // The error text prefers message over msg, and a null id becomes an empty string.
            val e = IoTSDKError(response.code,response.message ?:response.msg,response.id ?: "")
            IoTLogger.e(TAG,"request error: ${request.url} $e")
            onFailure(request,e)
            return
        }

        // The cast is needed because data can only be reassigned through the var fields of
        // IoTResponseImpl.
        val iotResponse = response as IoTResponseImpl
        classType?.let {
            // Parse the raw data into the requested type; keep the raw data if parsing fails
            iotResponse.data = try {
                // A JSONArray is parsed as an array of classType. A JSONObject or any other
                // non-null value is parsed as a single object. If classType is null, data is left
                // as it is.
                when(response.data){
                    is JSONObject -> JsonUtils.parseJson(response.data.toString(),classType)
                    is JSONArray -> JsonUtils.parseArray(response.data.toString(),classType)
                    null -> response.data
                    else -> JsonUtils.parseJson(response.data.toString(),classType)
                }
            } catch (e: Exception) {
                // On any parsing exception, the unparsed data is kept and the request still
                // succeeds.
                response.data
            }
        }

        iotCallback.onResponse(request,iotResponse)
    }

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        iotCallback.onFailure(request,exception)
    }

}
