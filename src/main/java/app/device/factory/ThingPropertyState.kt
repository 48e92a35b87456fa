package app.device.factory

import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel

/**
 * One cleaned thing-model property: its value and how to show it, and the channel, command and
 * time it came from.
 */
data class ThingPropertyState(
    val identifier: String,
    val value: Any?,
    val display: String,
    val label: String,
    val unit: String?,
    val type: String,
    val tlvType: String,
    val enumName: String?,
    val bitmapFlags: List<Any?>?,
    val components: Map<String, Any?>?,
    val sourceChannel: ThingSourceChannel,
    val sourceCmd: String,
    val sourceCmdName: String,
    val schemaVersion: String,
    val updatedAt: Long,
)
