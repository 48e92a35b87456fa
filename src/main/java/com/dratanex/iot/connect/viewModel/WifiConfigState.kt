package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.model.WifiInfo
import com.dratanex.iot.connect.domain.WifiBandType
import com.dratanex.iot.connect.util.ValidationResult

/**
 * Wi-Fi配网页面 State
 */
data class WifiConfigState(
    val isLoadingList: Boolean = false,                // 是否正在加载 Wi-Fi 列表
    val rememberWifiList: List<WifiInfo> = emptyList(),//记住的wifi列表
    val wifiList: List<WifiInfo>? = null,              // 当前可用的 Wi-Fi 列表
    val ssid: String = "",                             // 当前输入的 Wi-Fi 名称
    val password: String = "",                         // 当前输入的密码
    val showPassword: Boolean = false,                 // 是否显示密码（密码框显隐）
    val isPasswordValid: ValidationResult = ValidationResult(true, ""), // 密码校验结果
    val isRememberPassword: Boolean = false,           // 是否记住密码
    val wifiBandType: WifiBandType = WifiBandType.UNKNOWN, // 当前Wi-Fi频段信息
    val isSkipWifiVisible: Boolean = false             // 是否显示“跳过Wi-Fi配网”按钮
) : BaseBean
