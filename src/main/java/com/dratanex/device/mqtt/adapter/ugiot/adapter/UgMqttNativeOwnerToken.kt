package com.dratanex.device.mqtt.adapter.ugiot.adapter

import java.util.concurrent.atomic.AtomicBoolean

/** Identifies a native owner and tracks whether it has been retired. */
internal class UgMqttNativeOwnerToken(
    val id: Long,
) {
    /**
     * compareAndSet lets exactly one caller retire the token, even when threads race.
     */
    private val retired = AtomicBoolean(false)

    /** Whether this token has been retired. */
    val isRetired: Boolean
        get() = retired.get()

    /** Marks this token as retired. Only the first retirement call returns true. */
    fun markRetired(): Boolean = retired.compareAndSet(false, true)
}
