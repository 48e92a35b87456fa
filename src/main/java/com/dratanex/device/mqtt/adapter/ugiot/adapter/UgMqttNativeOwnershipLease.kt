/*
 * Wraps one grant from the coordinator; the atomic flag lets release reach coordinator.release at
 * most once per lease.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import java.util.concurrent.atomic.AtomicBoolean

/** 排他授权只能由自己的所有者交还；release 幂等。 */
internal class UgMqttNativeOwnershipLease(
    private val coordinator: UgMqttNativeOwnershipCoordinator, val owner: UgMqttNativeOwnerToken,
) {
    private val released = AtomicBoolean(false)
    fun release() {
        if (released.compareAndSet(false, true)) coordinator.release(this)
    }
}
