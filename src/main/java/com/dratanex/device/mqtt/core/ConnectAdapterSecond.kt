/*
 * Holds a connect timeout and applies it to each adapter invoked, passing back the adapter's
 * Result.
 */
package com.dratanex.device.mqtt.core

/**
 * 连接适配器
 */
internal class ConnectAdapterSecond(
    private val timeout: Long
) {
    suspend operator fun invoke(
        adapter: MqttSdkAdapter
    ) : Result<Unit>{
        return adapter.connect(timeoutMillis = timeout)
    }
}
