/*
 * Holds one device's record as an immutable value. It carries identity and display fields, signal
 * strength, the advertised service UUIDs and data, and the service and send/receive characteristic
 * UUID strings.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

/**
 * Every property has a default (empty string, zero, empty list or map), so callers can name only
 * the arguments they know. The generated equals and copy cover all fifteen properties.
 */
data class DeviceInfo(
                      val deviceId: String = "",
                      /**
                       * device名称
                       */
                      val name: String = "",
                      val RSSI:Int=0,
                      val localName:String="",
                      val advertisServiceUUIDs:List<String> = listOf(),
                      val advertisData:Map<String,Any> = mapOf(),
                      val keyMode: String = "",
                      val type: Int=0,
                      val product_type: String = "",

                      /**
                       * SN
                       */
                      val serialNo: String = "",
                      /**
                       * deviceImage
                       */
                      val device_img: String = "",
                      val serviceId: String = "",
                      val characteristicSendUuid: String = "",
                      val characteristicReceiveUuid: String = "",
                      val boxMac:String="") : BaseBean
