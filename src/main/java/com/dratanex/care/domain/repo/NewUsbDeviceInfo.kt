package com.dratanex.care.domain.repo

import com.dratanex.care.domain.model.BaseBean

/**
 * 描述一台新接入的 USB 设备的领域对象。
 */
data class NewUsbDeviceInfo(
    val productName: String,
    val devicePath: String,
    val serialNumber: String? = null,
    val productInternalCode: String? = null,
) : BaseBean
