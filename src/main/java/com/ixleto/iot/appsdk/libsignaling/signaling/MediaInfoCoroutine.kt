/*
 * Builds a THING_MEDIA_GET request from the playback choices and sends it through the protocol's
 * callback send. The device's reply then goes to the listener, or the call times out after 20000
 * ms.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

internal fun AbstractSignalingProtocol.MediaInfoCoroutine(
    type: ThingMediaGetType,
    protocol: ThingMediaGetProtocol,
    videoCodec: String,
    audioCodec: String,
    stream: String?,
    channel: Int?,
    sdp: String,
    abstractSignalingProtocol: AbstractSignalingProtocol,
    productKey: String,
    deviceName: String,
    lensId: Int,
    listener: OnResultListener<SignallingRsp>
) {

    // A null stream is sent as an empty string, while channel is turned into text with toString,
    // so a null channel becomes the text "null"; initiator is always "client".
    val params = mapOf(
        "type" to type.type, "protocol" to protocol.type,
        "videoCodec" to videoCodec, "audioCodec" to audioCodec,
        "stream" to (stream ?: ""), "channel" to channel.toString(),
        "sdp" to sdp,
        "initiator" to "client"
    )
    // One sequence number serves both as the message id inside the JSON and as the transport send
    // sequence.
    val msgId = abstractSignalingProtocol.getNextSendSeq()
    val def = SignalingCmdDef.THING_MEDIA_GET
    val data = BaseSignaling.buildReqParams(
        productKey, deviceName, lensId, msgId.toString(), def.method, params
    )
    val dataStr = JsonUtils.toJsonString(data)
    IoTLogger.d(abstractSignalingProtocol.logTag(), "player getMediaInfo, data : $dataStr")
    // Sends with compressAck 0, direction 1 and the command's request id. The destination is the
    // device's productKey and deviceName joined, and the event key is the method name followed by
    // the request id.
    abstractSignalingProtocol.sendMessageCallback(
        0,
        1,
        def.reqCmdId,
        msgId,
        StringBuilder().apply { append(productKey); append(deviceName) }.toString(),
        dataStr.toByteArray(),
        20000,
        StringBuilder().apply { append(def.method); append(data.id) }.toString(),
        listener
    )
}
