/*
 * Describes a thing-model event, adding method, flag, type and output parameters to the base
 * identifier and name.
 */
package com.ixleto.iot.appsdk.libthing.model

/**
 * Identifier and name are overrides and are passed on to ThingDataBase's constructor.
 */
data class ThingTSLEvent(
    override val identifier: String,

    override val name: String,
    /**
     * 默认是thing.event.属性值.post
     */
    val method: String,
    /**
     * bool值，是否为系统级的event
     */
    val required: Boolean?,
    /**
     * 事件类型，分为info/alert/error
     * info 类型一般为普通信息：在线离线、运行记录、用户信息（邮箱、地址等）
     * alert是告警类信息：设备故障、促发类
     * error 是系统错误信息：注册包解析失败、添加topo节点失败
     */
    val type: String?,
    /**
     * 警告或者错误信息
     */
    val outputData: List<ThingTSLServiceParam>?,
) : ThingDataBase(identifier, name)
