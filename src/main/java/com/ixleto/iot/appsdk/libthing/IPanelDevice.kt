package com.ixleto.iot.appsdk.libthing

import android.content.Context

import com.ixleto.iot.appsdk.libsignaling.enums.SigConnectStatusEnum
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty

/**
 * Panel管理的设备
 */
public interface IPanelDevice {

    /**
     * 初始化设备
     */
    public fun init(context: Context?, panelCallback: IPanelCallback)

    /**
     * 销毁设备
     */
    public fun destroy()

    /**
     * 获取设备接入的信令通道状态
     */
    public fun getSigChannelStatus(): SigConnectStatusEnum

    /**
     * 设备属性是否已失效
     */
    public var isInvalidated: Boolean

    /**
     * 设置设备属性信息
     * @param thingProperty 设备属性
     * @param value 设置值
     * @param panelCallback 结果回调
     */
    public fun setProperties(thingProperty: ThingTSLProperty, value: Any, panelCallback: IPanelCallback) {
        // The identifier becomes the only key, so a single set goes through the batch path with
        // lensId null.
        val thingItem = mapOf(thingProperty.identifier to value)
        // Here value cannot be null, although the batch map accepts null values.
        setProperties(thingItem, panelCallback)
    }

    /**
     * 设置设备属性信息
     * @param lensId 指定镜头设置属性
     * @param items 属性标识符到值的映射，支持批量设置多个属性
     * @param panelCallback 结果回调
     */
    public fun setProperties(lensId: Int?, items: Map<String, Any?>, panelCallback: IPanelCallback)

    /**
     * 设置设备属性信息
     * @param items 属性标识符到值的映射，支持批量设置多个属性
     * @param panelCallback 结果回调
     */
    public fun setProperties(items: Map<String, Any?>, panelCallback: IPanelCallback) =
        setProperties(null, items, panelCallback)

    /**
     * 设置最大属性超时等待时间
     */
    public fun setPropertiesTimeout(timeout: Long)

    /**
     * 获取设备属性, 不使用缓存
     * @param panelCallback 结果回调
     */
    public fun getProperties(panelCallback: IPanelCallback?) = getProperties(panelCallback, true)

    /**
     * 获取设备属性
     * @param panelCallback 结果回调
     * @param noCache 是否不使用缓存
     */
    public fun getProperties(panelCallback: IPanelCallback?, noCache: Boolean)

    /**
     * 获取设备状态
     * @param panelCallback 结果回调
     */
    public fun getStatus(panelCallback: IPanelCallback)

    /**
     * 获取设备最后的事件
     * @param panelCallback 结果回调
     */
    public fun getLastEvent(panelCallback: IPanelCallback)

    /**
     * 从缓存获取设备TSL模型
     * @param panelCallback 结果回调
     */
    public fun getTslByCache(panelCallback: IPanelCallback?)

    /**
     * 调用设备服务
     * @param identifier 服务标识
     */
    public fun invokeService(identifier: String) = invokeService(identifier, null, null)

    /**
     * 调用设备服务
     * @param identifier 服务标识
     * @param args 服务参数
     */
    public fun invokeService(identifier: String, args: Map<String, Any?>?) = invokeService(identifier, args, null)

    /**
     * 调用设备服务
     * @param identifier 服务标识
     * @param args 服务参数
     * @param panelCallback 结果回调
     */
    public fun invokeService(
        identifier: String,
        args: Map<String, Any?>?,
        panelCallback: IPanelCallback?,
    ) = invokeService(identifier, args, panelCallback, null)

    /**
     * 调用设备服务
     * @param identifier 服务标识
     * @param args 服务参数
     * @param panelCallback 结果回调
     * @param timeout 超时时间
     */
    public fun invokeService(
        identifier: String,
        args: Map<String, Any?>?,
        panelCallback: IPanelCallback?,
        timeout: Int?,
    ) = invokeService(0, identifier, args, panelCallback, timeout)

    /**
     * 调用设备服务
     * @param lensId 指定镜头调用服务
     * @param identifier 服务标识
     * @param args 服务参数
     */
    public fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any?>?,
    ) = invokeService(lensId, identifier, args, null, null)

    /**
     * 调用设备服务
     * @param lensId 指定镜头调用服务
     * @param identifier 服务标识
     * @param args 服务参数
     * @param panelCallback 结果回调
     * @param timeout 超时时间
     */
    public fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any?>?,
        panelCallback: IPanelCallback?,
        timeout: Int?,
    )

    /**
     * 订阅设备事件
     * @param panelEventCallback 回调订阅设备事件
     */
    public fun subscribeEvent(panelEventCallback: IPanelEventCallback)

    /**
     * 取消订阅设备事件
     * @param panelEventCallback 回调订阅设备事件
     */
    public fun unsubscribeEvent(panelEventCallback: IPanelEventCallback)

    /**
     * 校验设备是否支持该属性标识符
     */
    public fun supportProperty(identifier: String): Boolean

    /**
     * 校验设备是否支持该服务标识符
     */
    public fun supportService(identifier: String): Boolean

    /**
     * 校验设备是否支持能力集
     */
    public fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean

    /**
     * 根据属性标识符获取缓存属性值
     */
    public fun getPropertyValue(identifier: String): ThingPropertyValue?

    /**
     * 根据属性标识符获取属性值单位
     */
    public fun getPropertyValueUnit(identifier: String): ThingPropertyValue?

    /**
     * 根据属性标识符获取本地设备配置属性
     */
    public fun getThingTSLProperty(identifier: String): ThingTSLProperty?
}
