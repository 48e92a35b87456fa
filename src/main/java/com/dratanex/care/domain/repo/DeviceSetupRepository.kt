/*
 * Bundles the repositories each device setup step draws on, the default five-phase order from BLE
 * find to cloud bind, and a check on each scanned device.
 */
package com.dratanex.care.domain.repo

import com.dratanex.care.domain.device.setup.model.BleScanDevice

/**
 * 设备配置仓库接口
 * 定义设备配网流程所需的各个数据源
 */
interface DeviceSetupRepository : DisposableRepository {
    // 仓库
    val authCodeRepository: AuthCodeRepository // 获取授权码仓库
    val bleScanRepository: BleScanRepository
    val dataLoaderRepository: DataLoaderRepository // 数据加载仓库
    val wifiRepository: WifiRepository
    val supplementRepository: DeviceLinkRepository
    val usbRepository: UsbRepository

    // 配网阶段
    val setupPhases: List<SetupPhaseType>
        get() = listOf(
            SetupPhaseType.BLE_FIND,
            SetupPhaseType.ACTIVE,
            SetupPhaseType.CONNECT,
            SetupPhaseType.WIFI_CONFIG,
            SetupPhaseType.CLOUD_BIND,
        )

    /**
     * Default lets every scanned device go on through the phases.
     */
    fun checkBleDevice(device: BleScanDevice): PipelineStep = PipelineStep.ContinuePipeline
}
