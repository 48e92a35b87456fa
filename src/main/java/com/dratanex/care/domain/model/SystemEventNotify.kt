package com.dratanex.care.domain.model

data class SystemEventNotify(
    /**
     * 事件类型
     * 0x01: 高温保护 (充电/放电)
     * 0x02: 低温保护 (电芯)
     * 0x03: 过流保护 (充电/放电)
     * 0x04: 短路保护 (输出)
     * 0x05: 低电量 (电量 < 10%)
     * 0x06: 充电异常
     * 0x07: 设备重启
     * 0xFF: 其他
     */
    val eventType: Byte = 0,

    /** 事件等级 */
    val eventLevel: Byte = 0,

    /** 发生时间戳 */
    val timestamp: Long = 0,

    /** 事件描述 */
    val description: String? = null,
) : BaseBean {

    /** 获取等级描述 */
    fun getEventLevelDescription(): String {
        // The level is read unsigned. 0, the default, and anything above 4 give the unknown-level
        // text.
        return when (eventLevel.toInt().and(0xFF)) {
            1 -> "提示"
            2 -> "警告"
            3 -> "错误"
            4 -> "严重"
            else -> "未知等级"
        }
    }

    /** 获取事件类型描述 */
    fun getEventTypeDescription(): String {
        // Masking with 0xFF reads the byte as unsigned, so a signed -1 matches 0xFF rather than
        // the unknown branch.
        return when (eventType.toInt().and(0xFF)) {
            0x01 -> "高温保护（电芯充电/放电温度过高）"
            0x02 -> "低温保护（电芯温度过低）"
            0x03 -> "过流保护（充电过流/放电过流）"
            0x04 -> "短路保护（检测到输出短路）"
            0x05 -> "低电量（电量<10%）"
            0x06 -> "充电异常（充电超时或不兼容）"
            0x07 -> "设备重启"
            0xFF -> "其他"
            else -> "未知事件类型"
        }
    }

    /** 判断是否为强制提醒的保护事件 (类型 1-4) */
    val isMandatoryAlert: Boolean get() = eventType.toInt().and(0xFF) in 1..4
}
