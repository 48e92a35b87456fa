/*
 * Runs the block with the holder's adapter as receiver and returns its Result unchanged.
 */
package com.dratanex.device.mqtt.core

internal suspend inline fun MqttAppManager.adapterResultBlock(
    holder: MqttAppManager.AdapterHolder,
    crossinline block: suspend MqttSdkAdapter.() -> Result<Unit>
): Result<Unit> {
    return holder.adapter.block()
}
