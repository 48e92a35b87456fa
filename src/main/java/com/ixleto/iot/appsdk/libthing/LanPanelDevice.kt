/*
 * Turns device messages that arrive over the LAN signaling link into per-device panel
 * notifications, and sends service invocations back over the same link. The companion's subscribe
 * registers one handler on LanLinkSignalingDeviceMgr that wraps each incoming request as a
 * NotificationMessage and emits it on a static EventEmitter shared by all instances. Each instance
 * registers itself on that emitter when it is constructed, keeps only the messages addressed to
 * its own device, and passes them to its subscribers on coroutines. init loads the cached TSL map
 * that the property and ability lookups read, and destroy detaches the instance from the shared
 * emitter.
 */
package com.ixleto.iot.appsdk.libthing

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponseImpl
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libsignaling.NotificationType
import com.ixleto.iot.appsdk.libsignaling.enums.SigConnectStatusEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import com.ixleto.iot.appsdk.libthing.callback.PanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.LinkedHashMap

class LanPanelDevice(private val mDeviceInfo: DeviceInfo) : IPanelDevice, EventEmitter.EventCallback {
    /**
     * Set by init from the "__tslProperty__" entry of the device info; until then it is null, so
     * supportProperty returns false and the CloudPanelDevice helpers receive null.
     */
    private var tslProperty: JSONObject? = null

    companion object {
        /**
         * One emitter for every instance, so a single LAN handler reaches every live device
         * object, and each object filters by its own identity in onEvent.
         */
        private val eventBus: EventEmitter = EventEmitter()
        private val TAG = LanPanelDevice::class.java.simpleName
        private fun subscribe() {
            val eventName =
                SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.devTransMsg
            // init and subscribeEvent both call subscribe, and returning early once the key is
            // present keeps extra handlers from being added, which would emit each message more
            // than once.
            if (LanLinkSignalingDeviceMgr.has(eventName)) {
                return
            }
            LanLinkSignalingDeviceMgr.on(eventName, object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any?) {
                    // The cast throws ClassCastException if the first argument is not
                    // SignallingDeviceReqParams.
                    val params = args[0] as SignallingDeviceReqParams
                    // Serializing params and parsing the result turns it into a JSONObject
                    // whatever its type; when that yields null, the message is dropped.
                    val thingPropertyData: JSONObject? = JsonUtils.parseJson(
                        JsonUtils.toJsonString(
                            params.params
                        )
                    )
                    IoTLogger.v(TAG, "subscribe $eventName $thingPropertyData")
                    if (null == thingPropertyData) {
                        return
                    }
                    val notificationMessage = NotificationMessage(
                        params.id,
                        NotificationType.DEV_TRANS_MSG,
                        null,
                        thingPropertyData,
                        null
                    )
                    // Only productKey and deviceName are copied from the request here, and onEvent
                    // compares them against the device.
                    notificationMessage.productKey = params.productKey
                    notificationMessage.deviceName = params.deviceName
                    // The key is the enum name, the same one every instance registers under in its
                    // init block.
                    eventBus.emit(
                        NotificationType.DEV_TRANS_MSG.name,
                        notificationMessage
                    )
                }
            })
        }

    }

    override fun init(context: Context?, panelCallback: IPanelCallback) {
        subscribe()
        tslProperty = mDeviceInfo.thingProperties.get("__tslProperty__") as? JSONObject
        // Completion is always reported as success with null data, on the IO dispatcher, so it may
        // run after init has returned.
        GlobalScope.launch(Dispatchers.IO) {
            panelCallback.onComplete(true, null)
        }
    }

    override var isInvalidated = false

    override fun destroy() {
        // The callback list is kept; the only change is that no further messages arrive from the
        // shared bus.
        isInvalidated = true
        eventBus.off(NotificationType.DEV_TRANS_MSG.name, this)
    }

    fun finalize() {
        destroy()
    }

    // 事件订阅回调
    private val eventCallbacks = ArrayList<PanelEventCallback>()

    /**
     * eventCallbacks is declared above this block, so it is already initialized when the first
     * event can arrive.
     */
    init {
        eventBus.on(NotificationType.DEV_TRANS_MSG.name, this)
    }

    override fun onEvent(vararg args: Any?) {
        val msg =
            args[0] as? NotificationMessage ?: return
        // Example: a message with productKey "p1" and deviceName "d1" matches a device with that
        // same pair even if iotId differs, and a matching iotId is enough on its own.
        val match = ((msg.productKey == mDeviceInfo.productKey) && (msg.deviceName == mDeviceInfo.deviceName)) || (msg.iotId == mDeviceInfo.iotId)
        if (match) {
            // The lock covers only launching the coroutines; each callback then runs on its own,
            // so a slow subscriber does not hold the lock.
            synchronized(this.eventCallbacks) {
                eventCallbacks.forEach { ecb ->
                    GlobalScope.launch {
                        try {
                            // valueOf maps by name, so a notification type with no matching
                            // SubscribeEventTypeEnum constant throws, and the error is logged
                            // here.
                            ecb.onNotify(mDeviceInfo.iotId, SubscribeEventTypeEnum.valueOf(msg.type.name), msg.data)
                        } catch (e: Throwable) {
                            IoTLogger.e(TAG, "onMessage trigger onNotify error", e)
                        }
                    }
                }
            }
        }
    }

    override fun subscribeEvent(panelEventCallback: IPanelEventCallback) {
        subscribe()
        synchronized(this.eventCallbacks) {
            // Duplicates are kept, so adding the same callback twice notifies it twice.
            eventCallbacks.add(PanelEventCallback(panelEventCallback))
        }
    }

    override fun unsubscribeEvent(panelEventCallback: IPanelEventCallback) {
        synchronized(this.eventCallbacks) {
            // Only the first wrapper whose callback equals the argument is removed, so a callback
            // added twice needs two calls.
            eventCallbacks.firstOrNull { it.callback == panelEventCallback }
                ?.let { eventCallbacks.remove(it) }
        }
    }

    override fun setPropertiesTimeout(timeout: Long) {
    }

    override fun supportProperty(identifier: String): Boolean {
        // Comparing with true turns a missing map into false.
        return tslProperty?.containsKey(identifier) == true
    }

    override fun supportService(identifier: String): Boolean {
        return true
    }

    override fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean {
        return CloudPanelDevice.supportAbility(thingAbilityEnum, tslProperty)
    }

    override fun getPropertyValue(identifier: String): ThingPropertyValue? {
        return CloudPanelDevice.getPropertyValue(identifier, tslProperty)
    }

    override fun setProperties(
        thingProperty: ThingTSLProperty,
        value: Any,
        panelCallback: IPanelCallback
    ) {
    }

    override fun getThingTSLProperty(identifier: String): ThingTSLProperty? {
        return null
    }

    override fun getProperties(panelCallback: IPanelCallback?, noCache: Boolean) {
    }

    override fun getTslByCache(panelCallback: IPanelCallback?) {
    }

    /**
     * The status comes from the cached DeviceInfo, not from the device: the reply has code 200,
     * the status and the current time in milliseconds, and is serialized to JSON.
     */
    override fun getStatus(panelCallback: IPanelCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            val response = IoTResponseImpl()
            response.code = 200
            val status = mDeviceInfo.status
            response.data = mapOf("status" to status, "time" to System.currentTimeMillis())
            panelCallback.onComplete(true, JsonUtils.toJsonString(response))
        }
    }

    override fun getPropertyValueUnit(identifier: String): ThingPropertyValue? {
        val tv = this.getPropertyValue(identifier);
        // When there is no TSL property definition, the value is returned without a unit.
        val property = this.getThingTSLProperty(identifier) ?: return tv;
        if (tv == null) {
            return tv;
        }
        try {
            val dataType = property.dataType;
            // If specs is not a JSONObject, the unit is null; a null or empty unit leaves tv.unit
            // as it was, and any exception is logged while the value is still returned.
            val specs = (dataType.specs as? JSONObject)
            val unit = specs?.getString("unit")
            if (!TextUtils.isEmpty(unit)) {
                tv.unit = unit;
            }
        } catch (e: Throwable) {
            IoTLogger.e(TAG, "getPropertyValueUnit property=${property}", e)
        }
        return tv;
    }

    override fun getSigChannelStatus(): SigConnectStatusEnum {
        // The status belongs to the shared LAN manager, so every device reports the same value.
        return LanLinkSignalingDeviceMgr.connectStatus
    }

    override fun getLastEvent(panelCallback: IPanelCallback) {
    }

    override fun setProperties(
        lensId: Int?,
        items: Map<String, Any?>,
        panelCallback: IPanelCallback
    ) {
    }

    override fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any?>?,
        panelCallback: IPanelCallback?,
        timeout: Int?
    ) {
        // A null argument map is replaced with an empty one, so the signaling call always receives
        // a map.
        val args = args ?: LinkedHashMap<String, Any?>()
        // Success results, signaling errors and thrown exceptions are all reported through this
        // one wrapper.
        val wrapper = PanelCallbackWrapper(panelCallback)
        try {
            LanLinkSignalingDeviceMgr.invokeThingService(
                this.mDeviceInfo.productKey,
                this.mDeviceInfo.deviceName,
                lensId,
                identifier,
                args,
                object : OnResultListener<SignallingRsp> {
                    override fun onResult(result: SignallingRsp?) {
                        wrapper.onComplete(true, result)
                    }

                    override fun onError(error: IoTSDKError) {
                        wrapper.onComplete(false, error)
                    }
                },
                timeout
            )
        } catch (e: Exception) {
            IoTLogger.e(TAG, "invokeService error identifier=$identifier", e)
            // An exception thrown while invokeThingService is being called is reported as a
            // failure, with the exception as its data.
            wrapper.onComplete(false, e)
        }
    }

}
