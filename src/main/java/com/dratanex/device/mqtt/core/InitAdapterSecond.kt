/*
 * Binds one Context and session config, so every invoke initializes the given adapter with the
 * same pair.
 */
package com.dratanex.device.mqtt.core

import android.content.Context

/**
 * 初始化适配器
 */
internal class InitAdapterSecond(
    private val context: Context,
    private val config: MqttAppSessionConfig
) {
    suspend operator fun invoke(
        adapter: MqttSdkAdapter
    ) : Result<Unit>{
        return adapter.init(context = context, config = config)
    }
}
