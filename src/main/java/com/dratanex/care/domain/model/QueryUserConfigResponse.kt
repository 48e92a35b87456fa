/*
 * Holds a user configuration query result: a byte status plus optional settings that stay null
 * unless set.
 */
package com.dratanex.care.domain.model

data class QueryUserConfigResponse(
    val status: Byte = 0,

    val chargeMode: Byte? = null,
    val lowCurrentMode: Byte?= null,
    val screenOrientation: Byte?=null,
    val systemLanguage: Byte?=null,
    val systemTime: Long?=null,
    val deviceName:String?=null,
    val serialNumber:String?=null,
    val deleteOperation :Byte?=null,
    val userId :String?=null,
    val fastChargeMode:Byte?=null,
    val textColor:Byte?=null
)
    : BaseBean {
     /**
      * Zero status alone means success; a default-built instance reports success.
      */
     fun isSuccess(): Boolean {
        return status== 0.toByte()
    }
}
