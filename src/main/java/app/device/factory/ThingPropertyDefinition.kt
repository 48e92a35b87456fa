package app.device.factory

import com.dratanex.devicedatastateport.cleaner.ThingPropertyType

/**
 * Thing Model property schema.
 */
data class ThingPropertyDefinition internal constructor(
    val identifier: String,
    val type: String = ThingPropertyType.UNKNOWN.value,
    val label: String = "",
    val unit: String? = null,
    val itemType: String? = null,
    val enumValues: Map<Int, String> = emptyMap(),
    val description: String = "",
    val fields: Map<String, Any> = emptyMap(),
    val item: ThingPropertyDefinition? = null,
    val constraints: Map<String, String> = emptyMap(),
    val required: Boolean = false,
)
