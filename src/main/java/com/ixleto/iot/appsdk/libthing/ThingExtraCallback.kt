/*
 * Turns a thing-properties response into a flat map for an OnResultListener, with one support flag
 * per ThingAbilityEnum keyed by ability name, the lens count and the values of a fixed list of
 * properties. On failure the payload is dropped and API_REQUEST_ERROR is reported.
 */
package com.ixleto.iot.appsdk.libthing

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum

class ThingExtraCallback(private val callback: OnResultListener<Map<String, Any?>>?) : IPanelCallback {
    override fun onComplete(bSuc: Boolean, any: Any?) {
        if(bSuc) {
            val result = mutableMapOf<String, Any?>()

            // On success the payload must be an IoTResponse whose data is a JSONObject, or these
            // casts throw.
            val propertiesMap = ((any as IoTResponse).data as JSONObject).getJSONObject("propertyMap")
            enumValues<ThingAbilityEnum>().forEach {
                result[it.ability.name] = CloudPanelDevice.supportAbility(it, propertiesMap)
            }

            // A missing property or null value yields 1.
            result[ThingPropertyEnum.LensCount.identifier] =
                CloudPanelDevice.getPropertyValue(ThingPropertyEnum.LensCount.identifier, propertiesMap)?.value?.toInt() ?: 1

            arrayOf(ThingPropertyEnum.VideoCodec, ThingPropertyEnum.AudioCodec, ThingPropertyEnum.SubVideoCodec,
                ThingPropertyEnum.SubAudioCodec, ThingPropertyEnum.TalkAudioCodec, ThingPropertyEnum.TalkVideoCodec,
                ThingPropertyEnum.powerstate, ThingPropertyEnum.BatteryPercentage, ThingPropertyEnum.DeviceWorkMode,
                ThingPropertyEnum.CodecList, ThingPropertyEnum.PtzAngle).forEach {
                // A property that is absent is still stored, with a null value.
                result[it.identifier] = CloudPanelDevice.getPropertyValue(it.identifier, propertiesMap)?.value

            }
            // With a null listener the map is built but goes nowhere.
            callback?.onResult(result)
        } else {
            callback?.onError(IoTSDKError(ErrorCode.API_REQUEST_ERROR))
        }
    }
}
