/*
 * Describes one USB port by its index, type byte and maximum output power.
 */
package com.dratanex.care.domain.model

data class UsbPortDetail(
    /** 端口标号 */
    val portIndex: Int = 0,

    /** 端口类型 */
    val portType: Byte = 0,

    /** 最大输出功率 */
    val maxOutputPower: Int = 0,

) : BaseBean
