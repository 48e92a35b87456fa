package com.dratanex.device.mqtt.core

/**
 * Invokes [block] with the adapter held by [holder] and returns its result.
 */
internal suspend fun runLeaseBlock(
    holder: MqttAppManager.AdapterHolder,
    block: suspend (MqttSdkAdapter) -> Result<Unit>,
): Result<Unit> = block(holder.adapter)
