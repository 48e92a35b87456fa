/*
 * Declares device-facing signaling calls: invoking thing services, sending client-to-server
 * commands and fetching media info. Only the first invokeThingService overload is abstract. The
 * other three fill in defaults and delegate to it, so an implementer writes one method while
 * callers may leave out compressAck, timeout or both.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

interface IDeviceProtocol {

    /**
     * This is the one invokeThingService that implementers must supply, and every overload below
     * ends here; the listener and the timeout may both be null.
     */
    fun invokeThingService(
        compressAck: Int,
        productKey: String,
        deviceName: String,
        lensId: Int,
        identifier: String,
        params: Map<String, Any?>?,
        onResultListener: OnResultListener<SignallingRsp>?,
        timeout: Int?
    )

    fun invokeThingService(
        compressAck: Int,
        productKey: String,
        deviceName: String,
        lensId: Int,
        identifier: String,
        params: Map<String, Any?>?,
        onResultListener: OnResultListener<SignallingRsp>?,
    ) {
        // Uses a fixed timeout of 30000 when the caller gives none.
        invokeThingService(
            compressAck,
            productKey,
            deviceName,
            lensId,
            identifier,
            params,
            onResultListener,
            30000
        )
    }

    fun invokeThingService(
        productKey: String,
        deviceName: String,
        lensId: Int,
        identifier: String,
        params: Map<String, Any?>?,
        onResultListener: OnResultListener<SignallingRsp>?,
    ) {
        // Defaults both values: compressAck 0 and timeout 30000.
        invokeThingService(
            0,
            productKey,
            deviceName,
            lensId,
            identifier,
            params,
            onResultListener,
            30000
        )
    }


    fun invokeThingService(
        productKey: String,
        deviceName: String,
        lensId: Int,
        identifier: String,
        params: Map<String, Any?>?,
        onResultListener: OnResultListener<SignallingRsp>?,
        timeout: Int?
    ) {
        // Keeps the caller's timeout, which may be null, and sets compressAck to 0.
        invokeThingService(
            0,
            productKey,
            deviceName,
            lensId,
            identifier,
            params,
            onResultListener,
            timeout
        )
    }

    /**
     * The command comes as a SignalingCmdDef, which carries the method name and the request
     * command id.
     */
    fun sendMessageC2S(
        productKey: String,
        deviceName: String,
        lensId: Int,
        signalingCmdDef: SignalingCmdDef,
        params: Map<String, Any?>?,
        listener: OnResultListener<SignallingRsp>?
    )

    /**
     * The sdp, codecs, stream and channel here are the same inputs MediaInfoCoroutine packs into a
     * THING_MEDIA_GET request.
     */
    fun getMediaInfo(
        productKey: String,
        deviceName: String,
        lensId: Int,
        playType: ThingMediaGetType,
        protocolEnum: ThingMediaGetProtocol,
        sdp: String,
        stream: String?,
        streamChannelId: Int?,
        videoCodec: String,
        audioCodec: String,
        onResultListener: OnResultListener<SignallingRsp>
    )


}
