package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 释放设备参数
 */
data class OtaReleaseParams (
    /**mac 地址*/
    val macAddress: String? = null,
    /**设备Id*/
    val deviceId: String? = null,
) : BaseBean
