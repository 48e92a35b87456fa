package com.dratanex.care.domain.model

/**
 * 属性更新模型
 */
data class PropertyUpdate(
    val deviceId: String = "",
    val properties: Map<String, Any> = emptyMap(),
    val timestamp: Long = System.currentTimeMillis()
) : BaseBean
