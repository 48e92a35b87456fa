package com.dratanex.care.domain.model

/**
 * 字段值
 */
data class FieldValue(
    val value: Any?,            // 解析后的值
    val display: String,        // 显示字符串
    val label: String,          // 字段标签
    val unit: String? = null,   // 单位
    val type: String,           // 类型
    val tlvType: String,        // TLV类型
    val enumName: String? = null, // 枚举名称 (如果是枚举类型)
    val bitmapFlags: List<BitmapFlag>? = null, // 位图标志 (如果是位图类型)
    val components: Map<String, Any>? = null   // 复合字段的组件
) : BaseBean
