/*
 * Every public method forwards to query(), which turns the request model into a map and calls
 * invokeThingService on the protocol with a fixed service name. The SignallingRsp is then mapped
 * back: a code of 200 has its data parsed into the response class, and anything else becomes an
 * error. Results and errors reach the listener through an OnResultListenerWrapper, on whatever
 * thread the protocol calls back on.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordFileQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.SDCardEventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordMonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordQueryReq
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol

/**
 * Recordings on the device's SD card, asked of the device itself as thing services over the given
 * signaling channel (common, special or LAN); the device answers with the response model as data.
 */
class SDCardServiceBase(private val protocol: AbstractSignalingProtocol) {

    private fun <T> query(
        productKey: String, deviceName: String, compressAck: Int, service: String, params: Any,
        cls: Class<T>, listener: OnResultListener<T>
    ) {
        val wrapper = OnResultListenerWrapper(listener)
        // The request is serialized to JSON and parsed back, so the service arguments carry the
        // names the serializer writes for the model's fields.
        @Suppress("UNCHECKED_CAST")
        val args = JsonUtils.parseJson(JsonUtils.toJsonString(params)) as Map<String, Any?>
        protocol.invokeThingService(compressAck, productKey, deviceName, 0, service, args,
            object : OnResultListener<SignallingRsp> {
                override fun onResult(result: SignallingRsp?) {
                    // A null result counts as a failure too; its code then falls back to
                    // API_REQUEST_ERROR's 1007, and its message to null.
                    if (result?.code != 200) {
                        wrapper.onError(IoTSDKError(result?.code ?: ErrorCode.API_REQUEST_ERROR.code, result?.message))
                        return
                    }
                    // data is round-tripped through JSON into cls, and null from the parser
                    // becomes RESPONSE_PARSE_ERROR.
                    val rsp = JsonUtils.parseJson<T>(JsonUtils.toJsonString(result.data), cls)
                    if (rsp == null) wrapper.onError(IoTSDKError(ErrorCode.RESPONSE_PARSE_ERROR)) else wrapper.onResult(rsp)
                }

                override fun onError(error: IoTSDKError) = wrapper.onError(error)
            })
    }

    /**
     * These methods differ only in the service name, the response class and where compressAck
     * comes from.
     */
    fun recordFileQuery(params: SDCardRecordQueryReq, listener: OnResultListener<RecordFileQueryRsp>) =
        query(params.productKey, params.deviceName, params.compressAck, "QueryRecordFileList", params,
            RecordFileQueryRsp::class.java, listener)

    fun recordTimeQuery(params: SDCardRecordQueryReq, listener: OnResultListener<RecordQueryRsp>) =
        query(params.productKey, params.deviceName, params.compressAck, "QueryRecordTimeList", params,
            RecordQueryRsp::class.java, listener)

    /**
     * compressAck is fixed at 0 here, while the other queries pass the request's own value.
     */
    fun monthRecordQuery(params: SDCardRecordMonthQueryReq, listener: OnResultListener<MonthQueryRsp>) =
        query(params.productKey, params.deviceName, 0, "QueryMonthRecord", params, MonthQueryRsp::class.java, listener)

    fun eventTimeQuery(params: SDCardEventQueryReq, listener: OnResultListener<EventQueryRsp>) =
        query(params.productKey, params.deviceName, params.compressAck, "QueryEventList", params,
            EventQueryRsp::class.java, listener)
}
