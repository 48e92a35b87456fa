/*
 * Declares the lifecycle calls on the native ugmqtt app layer: init with config and callback, RTC
 * callback registration and removal, connect, disconnect and unInit. Every call except
 * unregisterRtcCallback returns an Int status code.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import android.content.Context
import com.dratanex.ugmqtt.app.UgMqttAppCallback
import com.dratanex.ugmqtt.app.UgMqttAppConfig
import com.dratanex.ugmqtt.app.UgMqttRtcCallback

internal interface IUgMqttNativeLifecycleBridge {

    fun init(context: Context, config: UgMqttAppConfig, callback: UgMqttAppCallback): Int

    fun registerRtcCallback(callback: UgMqttRtcCallback): Int

    fun connect(): Int

    fun disconnect(): Int

    fun unregisterRtcCallback()

    fun unInit(context: Context): Int
}
