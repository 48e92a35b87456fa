/*
 * Defines a four-level logging interface that takes a tag and a message, and provides the silent
 * None object as a ready-made implementation.
 */
package com.dratanex.device.mqtt.core

interface MqttLogger {
    fun d(tag: String, message: String)
    fun i(tag: String, message: String)
    fun w(tag: String, message: String)
    fun e(tag: String, message: String)

    /** No-op logger: completely silent. */
    object None : MqttLogger {
        override fun d(tag: String, message: String) {}
        override fun i(tag: String, message: String) {}
        override fun w(tag: String, message: String) {}
        override fun e(tag: String, message: String) {}
    }

}
