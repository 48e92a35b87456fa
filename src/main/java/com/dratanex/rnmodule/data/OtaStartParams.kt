package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 开始OTA 参数
 * @property md5 md5 值
 * @property filePath 文件路径
 * @property deviceBluetoothName 设备蓝牙名称
 * @property otaType OTA 类型
 */
data class OtaStartParams (
    val md5: String = "",
    val filePath: String? = null,
    val deviceBluetoothName: String? = null,
    val otaType: Int = 0
) : BaseBean
