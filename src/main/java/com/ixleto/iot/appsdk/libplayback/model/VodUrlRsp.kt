package com.ixleto.iot.appsdk.libplayback.model

/** The play URL and, where given, when it stops working. */
data class VodUrlRsp(
    val url: String,
    val expireTime: Long? = null,
)
