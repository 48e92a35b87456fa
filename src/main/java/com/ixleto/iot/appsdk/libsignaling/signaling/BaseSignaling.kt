/*
 * Keeps a map from each gateway's joined product key and device name to the same joined keys of
 * its child devices, and offers static builders for signaling requests and responses. Requests go
 * through buildSignallingReqParams, which refuses caller params that use the reserved compression
 * keys. When the sys block reports compressAck 1 and the params serialize to more than 512
 * characters, it swaps the params for a zipped, Base64-encoded copy. The class extends
 * EventEmitter, so subclasses inherit its event dispatch.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SimpleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.ZipBase64Util
import com.ixleto.iot.appsdk.libsignaling.enums.SigCompressType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

open class BaseSignaling : EventEmitter() {

    /**
     * 网关子设备关系
     * key:gwProductKey+gwDeviceName
     * value:child设备列表
     */
    val gatewayChildren = LinkedHashMap<String, List<String>>()

    /**
     *
     * 设置网关子设备关系。
     *
     * @param gatewayDevice 网关设备信息
     * @param childDeviceList 网关下的子设备列表
     */
    fun setGatewayDeviceRelevance(gatewayDevice: SimpleDeviceInfo, childDeviceList: List<SimpleDeviceInfo>) {
        IoTLogger.i("BaseSignaling", "setGatewayDeviceRelevance $gatewayDevice, $childDeviceList")
        // An empty child list returns at once and leaves any earlier entry for this gateway in
        // place rather than clearing it.
        if (childDeviceList.isEmpty()) return
        // Keys are productKey and deviceName joined with no separator, e.g. "pkA" and "gw1" give
        // "pkAgw1"; each child key is built the same way.
        val gatewayKey = StringBuilder().apply {
            append(gatewayDevice.productKey)
            append(gatewayDevice.deviceName)
        }.toString()
        val children = ArrayList<String>(childDeviceList.size)
        childDeviceList.forEach {
            children.add(StringBuilder().apply {
                append(it.productKey)
                append(it.deviceName)
            }.toString())
        }
        // A later call for the same gateway replaces its whole child list.
        gatewayChildren[gatewayKey] = children
    }


    companion object {

        @JvmStatic
        fun buildReqParams(
            productKey: String,
            deviceName: String,
            lensId: Int,
            msgId: String,
            method: String,
            params: Map<String, Any>?
        ): SignallingReqParams {
            // Passes a null sys, so the compression branch never runs for requests built here.
            return buildSignallingReqParams(productKey, deviceName, lensId, msgId, method, params, null)
        }


        fun buildSignallingReqParams(
            productKey: String,
            deviceName: String,
            lensId: Int,
            msgId: String,
            method: String,
            params: Map<String, Any>?,
            sys: SignallingReqSys?
        ): SignallingReqParams {
            // These two keys are reserved for the compressed form, so caller params containing
            // either one are refused with THING_SERVICE_FORBIDDEN before anything is built.
            if (params?.containsKey("compress") == true || params?.containsKey("compressData") == true) {
                throw IoTSDKError(ErrorCode.THING_SERVICE_FORBIDDEN)
            }
            // Large payloads are zipped and Base64-encoded when the receiver acknowledges compression
            val compressParams = if (sys?.compressAck != null && sys.compressAck == 1
                && JsonUtils.toJsonString(params).length > 512
            ) {
                // With compressAck 1 and params whose JSON is 600 characters, the params become a
                // two-entry map holding the compression type and the compressed text. At 512
                // characters or fewer, or with any other compressAck, the params are sent
                // unchanged.
                val map: MutableMap<String, Any>? = LinkedHashMap()
                map?.apply {
                    put("compress", SigCompressType.ZIP_BASE64.type)
                    put("compressData", ZipBase64Util.compress(JsonUtils.toJsonString(params))!!)
                }
                map
            } else {
                params
            }
            return SignallingReqParams(productKey, deviceName, lensId, msgId, method, compressParams, sys)
        }


        @JvmStatic
        fun buildRsp(
            id: String,
            method: String,
            code: Int,
            message: String?,
            data: Map<String, Any>?
        ): SignallingRsp {
            // The constructor takes code before method, so its argument order differs from this
            // method's.
            return SignallingRsp(id, code, method, message, data)
        }
    }
}
