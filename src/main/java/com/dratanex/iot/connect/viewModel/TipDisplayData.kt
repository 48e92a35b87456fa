package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.model.BaseBean

/**
 * 提示页面的展示数据
 */
data class TipDisplayData(
    val deviceImage: String? = null,              // 设备图片
    val statusIconRes: Int = 0,              // 状态图标资源ID
    val imgRes: Int = 0,              // 图片资源ID
    val titleRes: Int = 0,           // 标题文本资源ID
    val descRes: Int = 0,            // 描述文本资源ID
    val descText: String? = null,            // 描述文本
    val tipRes: Int = 0,             // 提示文本资源ID（可选）
    val btnPrimaryTextRes: Int = 0,  // 主按钮文本资源ID
    val btnStyle: TipBtnStyle = TipBtnStyle.OUTLINE
) : BaseBean
