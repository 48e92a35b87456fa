/*
 * Event returned by a timeline range query: the times and raw type code come through the
 * constructor, while the other details are mutable properties with defaults.
 */
package com.ixleto.iot.appsdk.libplayback.model

import com.ixleto.iot.appsdk.libplayback.enums.EventType

/**
 * 时间区间查询返回的事件数据
 */
data class TimelineEventInfo(

    /**
     * 事件开始时间,单位毫秒
     */
    var beginTime: Long = 0,

    /**
     * 事件结束时间,单位毫秒
     */
    var endTime: Long? = null,

    /**
     * 事件类型
     */
    var eventType: Int = 0,

    ){

    /**
     * 服务器端分配的事件ID（云录模式下有效）
     */
    var eventId: Long = 0

    /**
     * 用于标识该event，删除录像或获取紧急录像时查询需要
     */
    var identifier: String? = null

    /**
     * 紧急模式下，该事件关联的录像对应的文件名
     */
    var extraData: String? = null

    /**
     * 事件相关的抓拍图片的路径（云录存储模式下有效）
     */
    var imgUrl: String? = null

    /**
     * 移动侦测的区域编号集合，如传递了多个区域，以逗号(,)分隔
     */
    var region: String? = ""

    /**
     * 事件在所属录像文件内的位置，只对紧急录像有效
     */
    var picId: String? = null

    /**
     * 视频源ID
     */
    var lensId: Int? = null

    /**
     * 数据类型
     */
    var dataType: Int? = null

    //当前item是否选中
    var isSelected: Boolean? = false

    /**
     * Looks up the first EventType whose type equals eventType on every read, and falls back to
     * EventType.UNKNOWN when none matches.
     */
    val timelineEventInfoEventType: EventType
        get() = EventType.entries.firstOrNull { it.type == this.eventType } ?: EventType.UNKNOWN
}
