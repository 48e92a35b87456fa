/*
 * Forwards each lifecycle call straight to the static UgMqttAppClient methods and hands the SDK's
 * Int results back unchanged, so callers depend only on the bridge interface.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import android.content.Context
import com.dratanex.ugmqtt.app.UgMqttAppCallback
import com.dratanex.ugmqtt.app.UgMqttAppClient
import com.dratanex.ugmqtt.app.UgMqttAppConfig
import com.dratanex.ugmqtt.app.UgMqttRtcCallback

/** Production bridge that forwards lifecycle calls to the native MQTT SDK. */
internal object UgMqttNativeLifecycleBridgeImpl : IUgMqttNativeLifecycleBridge {
    /**
     * Passes context, config and callback through as given and adds no checks of its own.
     */
    override fun init(
        context: Context,
        config: UgMqttAppConfig,
        callback: UgMqttAppCallback,
    ): Int = UgMqttAppClient.init(context, config, callback)

    override fun registerRtcCallback(callback: UgMqttRtcCallback): Int = UgMqttAppClient.registerRtcCallback(callback)

    override fun connect(): Int = UgMqttAppClient.connect()

    override fun disconnect(): Int = UgMqttAppClient.disconnect()

    override fun unInit(context: Context): Int = UgMqttAppClient.unInit(context)

    /**
     * Unlike the other calls, returns nothing, so no status code from unregistration reaches
     * callers.
     */
    override fun unregisterRtcCallback() {
        UgMqttAppClient.unregisterRtcCallback()
    }
}
