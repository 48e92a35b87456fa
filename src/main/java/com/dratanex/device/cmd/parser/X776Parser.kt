/*
 * Groups immutable result types for the X776 device: a full status snapshot, a generic set
 * acknowledgement, change notifications (brightness, screen timeout, charge mode, power, Wi-Fi,
 * image update), and binding, Wi-Fi list, upgrade and port power replies. Every nested class
 * implements BaseBean, so callers can pass any of them through one BaseBean-typed path. The outer
 * class has no state or behaviour of its own.
 */
package com.dratanex.device.cmd.parser

import com.dratanex.care.domain.model.BaseBean

class X776Parser {

    /**
     * 设备状态响应
     */
    data class X776DeviceStatusResponse(
        val mcuVersion: Int,
        val screenBrightness: Int,
        val screenTimeout: Int,
        val chargeModeType: Int,
        val chargeModeParams: ByteArray,
        val portControls: List<PortControl>,

        val screenAutoAdjust: Boolean, // 是否开启屏幕自动调节
        val fullStopCharging: Boolean, // 是否是满电停充状态
        val screenSaverEnabled: Boolean,
        val timeFormat: Int,
        val clockStyle: Int,
        val currentWallpaperId: ByteArray,
        val wallpaperCount: Int,
        val wallpaperIds: List<ByteArray>
    ) : BaseBean {
        /**
         * Equality looks only at mcuVersion, screenBrightness and screenTimeout, so two snapshots
         * that differ in ports, wallpapers or charge params still compare equal. The generated
         * equals would compare the ByteArray fields by reference.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as X776DeviceStatusResponse
            return mcuVersion == other.mcuVersion &&
                    screenBrightness == other.screenBrightness &&
                    screenTimeout == other.screenTimeout
        }

        /**
         * Mixes the same three fields as equals, so equal objects hash alike; for example 1, 2, 3
         * gives (1*31+2)*31+3 = 1026.
         */
        override fun hashCode(): Int {
            var result = mcuVersion
            result = 31 * result + screenBrightness
            result = 31 * result + screenTimeout
            return result
        }
    }

    /**
     * 通用设置回复
     */
    data class X776SetResponse(val cmd: Int, val success: Boolean) : BaseBean

    /**
     * 亮度变更通知
     */
    data class X776BrightnessNotify(val brightness: Int) : BaseBean

    /**
     * 息屏时间变更通知
     */
    data class X776ScreenTimeoutNotify(val timeout: Int) : BaseBean

    /**
     * Charge mode notify carries one Int param, while the status response carries its charge
     * parameters as a ByteArray.
     */
    data class X776ChargeModeNotify(val modeType: Int, val param: Int) : BaseBean

    /**
     * 端口实时功率通知
     */
    data class X776PowerNotify(val ports: List<PortPowerInfo>) : BaseBean

    /**
     * 用户绑定状态
     */
    data class X776BindStatusResponse(val isBound: Boolean) : BaseBean

    /**
     * Wi-Fi 列表响应
     */
    data class X776WifiListResponse(val wifiList: List<WifiInfo>) : BaseBean

    /**
     * Wi-Fi 状态通知
     */
    data class X776WifiStatusNotify(val status: Int) : BaseBean

    /**
     * 图片更新通知
     */
    data class X776ImageUpdateNotify(val success: Boolean) : BaseBean

    /**
     * 设备升级状态
     */
    data class X776UpgradeStatusResponse(val status: Int, val progress: Int) : BaseBean

    /**
     * 端口电压电流详情
     */
    data class X776PortPowerResponse(val ports: List<PortPowerInfo>) : BaseBean

    // --- Sub Data Classes ---
    data class PortControl(val portName: String, val enabled: Boolean, val protocol: Int) : BaseBean
    /**
     * Shared by X776PowerNotify and X776PortPowerResponse as the per-port reading.
     */
    data class PortPowerInfo(
        val portName: String,
        val voltage: Float,
        val current: Float,
        val power: Float,
        val isOnline: Boolean,
        val handshakeProtocol: Int
    ) : BaseBean

    data class WifiInfo(val ssid: String, val rssi: Int, val isEncrypted: Boolean) : BaseBean
}
