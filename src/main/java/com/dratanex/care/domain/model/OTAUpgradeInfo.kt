package com.dratanex.care.domain.model

/**
 * OTA 升级信息
 */
data class OTAUpgradeInfo(
    val id: Int = 0,
    val softwareSerialNo: String = "",
    val versionCode: Int = 0,
    val versionName: String = "",
    val fileName: String = "",
    val status: Int = 0,
    val fileUrl: String = "",
    val fileSize: Int = 0,
    val fileMd5: String = "",
    val changeList: String = "",
    val upgradeMode: String = "",
    val publishTime: String = "",
    val softwareFileMode: String = ""
) : BaseBean
