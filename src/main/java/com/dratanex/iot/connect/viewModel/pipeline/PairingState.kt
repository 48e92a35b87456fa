package com.dratanex.iot.connect.viewModel.pipeline

import deviceinfo.DeviceInfo2
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.iot.connect.guide.GuideStyle
import com.dratanex.iot.connect.viewModel.WifiSetupStep

/**
 * 配网阶段状态。
 */
sealed class PairingState {
    /** 初始空闲状态 */
    object Idle : PairingState()

    /** 已开始 */
    object Started : PairingState()

    /** 搜索中 */
    object Searching : PairingState()

    /** 已结束 */
    object Finished : PairingState()

    /** 已连接 */
    object Connected : PairingState()

    /**
     * 配置阶段
     *
     * @property step 当前配置步骤
     */
    data class SettingUp(val step: WifiSetupStep) : PairingState()

    /**
     * 本地设备绑定完成
     *
     * @property device 绑定的设备信息
     */
    data class LocalBindFinished(val device: DeviceInfo2) : PairingState()

    /** 配网流程完成 */
    object Completed : PairingState()

    /** 已取消 */
    object Cancelled : PairingState()

    /** 超时 */
    object Timeout2 : PairingState()

    /** 连接断开 */
    object Disconnected : PairingState()

    /** 已跳过 */
    object Skipped : PairingState()

    /** 已暂停 */
    object Paused : PairingState()

    /** 已恢复 */
    object Resumed : PairingState()

    /** 重试中 */
    object Retrying : PairingState()

    /** 流程中止 */
    object Aborted : PairingState()

    /** 激活引导态，携带设备信息和引导样式 */
    data class ActiveGuide(
        val device: BleScanDevice,
        val guideStyle: GuideStyle
    ) : PairingState()

    /** 已停止 */
    object Stopped : PairingState()

    /** 设备绑定失败，携带结果码 */
    data class BindFailed(val code: Int) : PairingState()

    /** 设备配网失败，携带结果码 */
    data class WifiConfigFailed(val code: Int) : PairingState()

    /** 设备无法绑定，携带结果码 */
    data class DeviceCannotBind(val code: Int) : PairingState()

    /** 配对信息无效，携带设备 MAC */
    data class PairingInvalid(val mac: String) : PairingState()
}
