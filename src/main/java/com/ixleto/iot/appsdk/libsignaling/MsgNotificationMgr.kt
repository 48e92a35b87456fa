/*
 * Turns raw signaling device commands into typed notifications and fans them out to subscribers.
 * startObserve registers one handler per command on SignalingDeviceMgr. Each handler normalizes
 * the command parameters into a JSONObject, wraps them in a NotificationMessage and calls
 * emitEvent. emitEvent routes the message through a shared EventEmitter keyed by
 * NotificationType.name, where subscribe and unsubscribe manage the callbacks. Subscribers only
 * receive messages after startObserve has run, but they may subscribe before or after it.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr

internal object MsgNotificationMgr {
    private const val TAG = "MsgNotificationMgr"

    /**
     * Single emitter shared by all notification types, each stored under its enum name; UI-thread
     * delivery is left to MessageNotificationCallback.
     */
    private val eventEmitter = EventEmitter(EventEmitter.EmitInThreadModeEnum.OriginThread)

    @JvmStatic
    fun subscribe(notificationType: NotificationType, callback: MessageNotificationCallback) {
        val event = notificationType.name
        // Guard makes subscribe idempotent, so subscribing the same callback twice to one type
        // still delivers each message once.
        if (!eventEmitter.has(event, callback)) {
            IoTLogger.i(TAG, "subscribe $event $notificationType $callback")
            eventEmitter.on(event, callback)
        }
    }

    @JvmStatic
    fun unsubscribe(notificationType: NotificationType, callback: MessageNotificationCallback) {
        val event = notificationType.name
        // Removing a callback that was never registered is a silent no-op, with nothing logged.
        if (eventEmitter.has(event, callback)) {
            IoTLogger.i(TAG, "unsubscribe $notificationType $callback")
            eventEmitter.off(notificationType.name, callback)
        }
    }

    @JvmStatic
    fun unsubscribe(notificationType: NotificationType) {
        val event = notificationType.name
        // Drops every callback for this type at once, unlike the two-argument overload.
        if (eventEmitter.has(event)) {
            IoTLogger.i(TAG, "unsubscribe $notificationType")
            eventEmitter.off(notificationType.name)
        }
    }
    
    @JvmStatic
    fun unsubscribeAll() {
        eventEmitter.off()
    }

    /**
     * True when at least one callback is registered for the type.
     */
    fun contain(notificationType: NotificationType):Boolean {
        return eventEmitter.has(notificationType.name)
    }

    fun emitEvent(type: NotificationType, notificationMessage: NotificationMessage) {
        eventEmitter.emit(type.name, notificationMessage)
    }

    /**
     * Every command is registered only if SignalingDeviceMgr has no handler for it yet, so calling
     * this repeatedly never stacks duplicate handlers.
     */
    fun startObserve() {
        val propertyChangeCmdDef = SignalingCmdDef.THING_PROPERTY_CHANGE
        if (!SignalingDeviceMgr.has(propertyChangeCmdDef.method)) {
            SignalingDeviceMgr.on(propertyChangeCmdDef.method) { args ->
                val params = args[0] as SignallingDeviceReqParams
                // Serializing and reparsing params.params yields a fresh mutable JSONObject
                // whatever its original shape; a null parse result skips emission entirely.
                val data = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
                IoTLogger.d(TAG, "$propertyChangeCmdDef $data")
                if (data != null) {
                    val iotId = data.getString("iotId")
                    // iotId is lifted into its own field and stripped, so data carries only the
                    // changed properties.
                    data.remove("iotId")
                    val type = NotificationType.DEVICE_THING_PROPERTIES_CHANGE
                    emitEvent(
                        type, NotificationMessage(
                            params.id,
                            type,
                            iotId,
                            data,
                            params.lensId
                        )
                    )
                }
            }
        }

        val thingEventBatchNotifyCmdDef = SignalingCmdDef.THING_EVENT_BATCH_NOTIFY
        if (!SignalingDeviceMgr.has(thingEventBatchNotifyCmdDef.method)) {
            SignalingDeviceMgr.on(thingEventBatchNotifyCmdDef.method) { args ->
                val params = args[0] as SignallingDeviceReqParams
                val data = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
                IoTLogger.d(TAG, "observeThingEvents $thingEventBatchNotifyCmdDef $data")
                if (data != null) {
                    val iotId = data.getString("iotId")
                    data.remove("iotId")
                    val type = NotificationType.DEVICE_THING_EVENTS_NOTIFY
                    emitEvent(
                        type, NotificationMessage(
                            params.id,
                            type,
                            iotId,
                            data,
                            params.lensId
                        ).apply {
                            // Only event batches and transparent messages carry productKey and
                            // deviceName; they are set after construction because they are not
                            // constructor-required.
                            this.productKey = params.productKey
                            this.deviceName = params.deviceName
                        }
                    )
                }
            }
        }

        //device statue is changed
        val deviceStatueChangeCmdDef = SignalingCmdDef.THING_STATUS_NOTIFY
        if (!SignalingDeviceMgr.has(deviceStatueChangeCmdDef.method)) {
            SignalingDeviceMgr.on(deviceStatueChangeCmdDef.method) { args ->
                val params = args[0] as SignallingDeviceReqParams
                val data = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
                IoTLogger.d(TAG, "$deviceStatueChangeCmdDef $data")
                // Unlike the other handlers, status notifications keep iotId inside data as well
                // as in the iotId field, and pass no lensId.
                if (data != null) {
                    val iotId = data.getString("iotId")
                    val type = NotificationType.DEVICE_STATUS
                    emitEvent(
                        type, NotificationMessage(
                            params.id,
                            type,
                            iotId,
                            data,
                            null
                        )
                    )
                }
            }
        }

        //device is deleted
        val deviceUnbindCmdDef = SignalingCmdDef.THING_DELETE_NOTIFY
        // Device deletion is published as DEVICE_UNBIND with the iotId removed from data.
        if (!SignalingDeviceMgr.has(deviceUnbindCmdDef.method)) {
            SignalingDeviceMgr.on(deviceUnbindCmdDef.method) { args ->
                val params = args[0] as SignallingDeviceReqParams
                val data = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
                IoTLogger.d(TAG, "$deviceUnbindCmdDef $data")
                if (data != null) {
                    val iotId = data.getString("iotId")
                    data.remove("iotId")
                    val type = NotificationType.DEVICE_UNBIND
                    emitEvent(
                        type, NotificationMessage(
                            params.id,
                            type,
                            iotId,
                            data,
                            null
                        )
                    )
                }
            }
        }

        // Registered last, but it follows the same skip-if-present rule.
        observeDevTransMsg()
    }

    private fun observeDevTransMsg() {
        // Service invocations are keyed by method plus service type, so this handler only sees
        // devTransMsg calls and not other invoked services.
        val key =
            SignalingCmdDef.THING_SERVICE_INVOKE.method + ThingInvokeServiceType.devTransMsg

        if (SignalingDeviceMgr.has(key)) {
            return
        }

        // Transparent messages leave iotId null and pass data through unchanged, since no iotId is
        // read or removed here.
        SignalingDeviceMgr.on(key) { args ->
            val params = args[0] as SignallingDeviceReqParams
            val data = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
            IoTLogger.d(TAG, "$key $data")
            if (data != null) {
                val type = NotificationType.DEV_TRANS_MSG
                emitEvent(
                    type, NotificationMessage(
                        params.id,
                        type,
                        null,
                        data,
                        null
                    ).apply {
                        this.productKey = params.productKey
                        this.deviceName = params.deviceName
                    }
                )
            }
        }
    }
}
