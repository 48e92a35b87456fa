/*
 * A facade over one device's control panel that picks a backing implementation at construction and
 * forwards every instance call to it. When a DeviceInfo reports a LAN device, each wrapper gets
 * its own LanPanelDevice. Otherwise all wrappers for the same iotId share one CloudPanelDevice
 * from the companion's concurrent map, which is replaced only when missing or invalidated and is
 * resubscribed when reused. The companion's static helpers act on CloudPanelDevice by iotId
 * without a wrapper, and its logout listener destroys and drops every cached cloud delegate.
 */
package com.ixleto.iot.appsdk.libthing

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.enums.SigConnectStatusEnum
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * 控制面板设备对象
 *
 *
 */
class PanelDevice : IPanelDevice {
    /**
     * Kept for log lines and as the cloudInstances key that destroy removes.
     */
    private val iotId: String
    /**
     * Chosen once in the primary constructor and never reassigned, so a wrapper stays LAN or cloud
     * for its whole life.
     */
    private val delegate: IPanelDevice

    /**
     * Passes no DeviceInfo, so this form always takes the cloud path.
     */
    constructor(iotId: String, productKey: String?, deviceName: String?) : this(
        iotId,
        productKey,
        deviceName,
        null
    )

    /**
     * The only secondary constructor that passes a DeviceInfo, so it is the only one that can
     * yield a LanPanelDevice.
     */
    constructor(deviceInfo: DeviceInfo) : this(
        deviceInfo.iotId,
        deviceInfo.productKey,
        deviceInfo.deviceName,
        null,
        deviceInfo
    )

    /**
     * The null productKey and deviceName reach CloudPanelDevice only if no valid instance is
     * cached for iotId yet.
     */
    constructor(iotId: String, origin: String?) : this(iotId, null, null, origin)

    @JvmOverloads
    constructor(
        iotId: String, productKey: String?, deviceName: String?, origin: String?,
        deviceInfo: DeviceInfo? = null
    ) {
        this.iotId = iotId

        // With a null deviceInfo the ?. expression is null, which does not equal true, so the
        // cloud branch runs.
        delegate = if (deviceInfo?.isLanDevice() == true) {
            LanPanelDevice(deviceInfo)
        } else {
            // Example: if a second wrapper is built for iotId "x" while the first one's delegate
            // is still valid, the same CloudPanelDevice is reused. The second call's productKey,
            // deviceName and origin are then ignored.
            var instance = cloudInstances[iotId]
            if(instance == null || instance.isInvalidated) {
                instance = CloudPanelDevice(iotId, productKey, deviceName, origin)
                cloudInstances[iotId] = instance
            } else {
                // A reused delegate is resubscribed instead of rebuilt.
                instance.subscribe()
            }
            instance
        }
        IoTLogger.d(TAG, "create PanelDevice $iotId $delegate")
    }

    /**
     * A LAN delegate belongs to this wrapper alone and is always destroyed. A shared cloud
     * delegate is removed from the map and destroyed only when its own isInvalidated is true;
     * otherwise this call leaves it cached.
     */
    override fun destroy() {
        if (delegate is LanPanelDevice) {
            delegate.destroy()
        } else {
            if(this.isInvalidated) {
                cloudInstances.remove(iotId)
                delegate.destroy()
            }
        }
    }

    override fun getLastEvent(panelCallback: IPanelCallback) {
        delegate.getLastEvent(panelCallback)
    }

    override fun getProperties(panelCallback: IPanelCallback?, noCache: Boolean) {
        delegate.getProperties(panelCallback, noCache)
    }

    override fun getPropertyValue(identifier: String): ThingPropertyValue? {
        return delegate.getPropertyValue(identifier)
    }

    override fun getPropertyValueUnit(identifier: String): ThingPropertyValue? {
        return delegate.getPropertyValueUnit(identifier)
    }

    override fun getSigChannelStatus(): SigConnectStatusEnum {
        return delegate.getSigChannelStatus()
    }

    override fun getStatus(panelCallback: IPanelCallback) {
        delegate.getStatus(panelCallback)
    }

    override fun getThingTSLProperty(identifier: String): ThingTSLProperty? {
        return delegate.getThingTSLProperty(identifier)
    }

    override fun getTslByCache(panelCallback: IPanelCallback?) {
        delegate.getTslByCache(panelCallback)
    }

    override fun init(context: Context?, panelCallback: IPanelCallback) {
        IoTLogger.d(TAG, "init PanelDevice $iotId $delegate")
        delegate.init(context, panelCallback)
    }

    override fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any?>?,
        panelCallback: IPanelCallback?,
        timeout: Int?
    ) {
        delegate.invokeService(lensId, identifier, args, panelCallback, timeout)
    }

    /**
     * The getter reads the delegate, which destroy relies on. Values assigned through this wrapper
     * are discarded.
     */
    override var isInvalidated: Boolean
        get() = delegate.isInvalidated
        set(invalidated) {
            // Invalidation state is owned by the delegate.
        }

    override fun setProperties(lensId: Int?, items: Map<String, Any?>, panelCallback: IPanelCallback) {
        delegate.setProperties(lensId, items, panelCallback)
    }

    override fun setPropertiesTimeout(timeout: Long) {
        delegate.setPropertiesTimeout(timeout)
    }

    override fun subscribeEvent(panelEventCallback: IPanelEventCallback) {
        delegate.subscribeEvent(panelEventCallback)
    }

    override fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean {
        return delegate.supportAbility(thingAbilityEnum)
    }

    override fun supportProperty(identifier: String): Boolean {
        return delegate.supportProperty(identifier)
    }

    override fun supportService(identifier: String): Boolean {
        return delegate.supportService(identifier)
    }

    override fun unsubscribeEvent(panelEventCallback: IPanelEventCallback) {
        delegate.unsubscribeEvent(panelEventCallback)
    }

    companion object {
        const val TAG: String = "PanelDevice"
        /**
         * Shared by all wrappers. Entries are added on the cloud path, removed by destroy once
         * invalidated, and emptied on logout.
         */
        private val cloudInstances: ConcurrentHashMap<String, CloudPanelDevice> = ConcurrentHashMap()

        /**
         * This and the other static helpers forward to CloudPanelDevice by iotId and never touch
         * cloudInstances.
         */
        @JvmStatic
        fun clearPropertiesCache(iotId: String) {
            CloudPanelDevice.clearPropertiesCache(iotId)
        }

        @JvmStatic
        fun getDeviceStatus(iotId: String, panelCallback: IPanelCallback) {
            CloudPanelDevice.getDeviceStatus(iotId, panelCallback)
        }

        /**
         * Each call builds a new wrapper with a null origin; its cloud delegate may still come
         * from cloudInstances.
         */
        @JvmStatic
        fun getInstance(
            iotId: String,
            productKey: String?,
            deviceName: String?
        ): PanelDevice? {
            return PanelDevice(iotId, productKey, deviceName)
        }

        @JvmStatic
        fun getThingExtra(iotId: String, listener: OnResultListener<Map<String, Any?>>?) {
            CloudPanelDevice.getThingExtra(iotId, listener)
        }

        @JvmStatic
        fun setProperties(
            iotId: String,
            lensId: Int?,
            items: Map<String, Any?>,
            iotCallback: IoTCallback?
        ) {
            CloudPanelDevice.setProperties(iotId, lensId, items, iotCallback)
        }

        @JvmStatic
        fun supportAbility(thingAbilityEnum: ThingAbilityEnum, propertyMap: JSONObject?): Boolean {
            return CloudPanelDevice.supportAbility(thingAbilityEnum, propertyMap)
        }


        /**
         * Runs once when the class is initialized, so the logout listener is registered a single
         * time.
         */
        init {
            IoTDispatcher.on("EVENT_USER_LOGOUT", object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any?) {
                    IoTLogger.i(
                        TAG,
                        "on user logout. cache size=${cloudInstances.size} ${Collections.list(
                            cloudInstances.keys()
                        ).joinToString(",")}"
                    )
                    // Unlike instance destroy, this destroys every cached cloud delegate whether
                    // or not it is invalidated. The map is then cleared so that later
                    // constructions create fresh delegates.
                    cloudInstances.values.forEach {
                        it.destroy()
                    }
                    cloudInstances.clear()
                }
            })
        }

    }
}
