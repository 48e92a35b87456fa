package com.dratanex.device.mqtt.adapter.ugiot.adapter

/**
 * UGIOT 扩展通道类型。
 */
object UgMqttChannelType {

    /**
     * RTC 扩展通道。
     */
    const val RTC: String = "dratanex.rtc"

}
