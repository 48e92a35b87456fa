/*
 * Holds the result of a device-info query as one immutable value: a status byte plus optional
 * fields grouped by battery, display, fast-charge, firmware and physical details. Each optional
 * field defaults to null, so a response can be built from any subset of the reported values. The
 * type implements BaseBean, and isSuccess reduces the status byte to a pass or fail flag.
 */
package com.dratanex.care.domain.model

/**
 * 查询设备信息响应
 */
data class QueryDeviceInfoResponse(
    val status: Byte = 0,  // 0=成功
    
    // TLV 基础信息
    val tlvProtocolVersion: Int? = null,
    val deviceType: Byte? = null,
    
    // 电池基础信息
    val batteryCapacity: Long? = null,
    val ratedPower: Int? = null,
    val usbPortCount: Int? = null,
    val usbPortDetails: List<UsbPortDetail>? = null,
    
    // 电池协商信息
    val batteryType: Byte? = null,
    val batterySeriesCount: Int? = null,
    val batteryManufacturer: String? = null,
    val batteryParallelCount: Int? = null,
    val batteryModel: String? = null,
    
    // 显示屏与图像处理
    val hasLcdScreen: Boolean? = null,
    val lcdWidth: Int? = null,
    val lcdHeight: Int? = null,
    val lcdColorDepth: Int? = null,  // 颜色深度
    val supportedImageFormats: Byte? = null,
    
    // 快冲协议与功率上限
    val fastChargeProtocolBitmap: Long? = null,
    val maxChargePower: Int? = null,
    val maxDischargePower: Int? = null,
    val wirelessChargePower: Int? = null,
    val wirelessChargeStandard: Byte? = null,
    val productCertification: Byte? = null,
    
    // 固件与其他信息
    val firmwareVersion: FirmwareVersion? = null,
    val deviceSerialNumber: String? = null,
    val batteryProductionDate: Long? = null,
    val temperatureSensorSupport: Byte? = null,
    val workingTemperatureRange: TemperatureRange? = null,
    val waterproofLevel: Int? = null,
    val deviceWeight: Long? = null,
    val deviceSize: DeviceSize? = null,
    val productManufacturer: String? = null,
    val productionTestData: ByteArray? = null,  // 量产测试信息
    val errorCode: Byte? = null,  // 错误码
) : BaseBean {
    /**
     * Only a status of exactly 0 yields true, so a status of 1 or -1 gives false. Because status
     * defaults to 0, a response built with no arguments counts as successful even though all its
     * fields are null.
     */
    val isSuccess: Boolean
        get() = status.toInt() == 0x00
}
