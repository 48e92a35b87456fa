package com.dratanex.device.usb

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope

class MidiDeviceAvailabilityGate {
    private val channel = Channel<Unit>()

    /**
     * Awaits until [findAvailable] returns non-null, re-checking it each time a signal arrives on [channel].
     */
    suspend fun <T> awaitFirstAvailable(
        findAvailable: () -> T?,
    ): T = coroutineScope {
        var available: T? = findAvailable()
        while (available == null) {
            channel.receive()  // Suspends until the next availability signal
            available = findAvailable()
            // null means device still unavailable - loop again to wait for next signal
        }
        available
    }
}
