package com.dratanex.care.domain.model

/**
 * 固件版本信息
 */
data class FirmwareVersion(
    val mainVersion: VersionInfo = VersionInfo(),      // 主控版本
    val bluetoothVersion: VersionInfo = VersionInfo(), // 蓝牙版本
    val mcuVersion: VersionInfo = VersionInfo(),       // MCU版本
    val bmsVersion: VersionInfo = VersionInfo()        // BMS版本
) : BaseBean
