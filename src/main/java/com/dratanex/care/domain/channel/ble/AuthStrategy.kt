package com.dratanex.care.domain.channel.ble

/**
 * Authentication a command server runs in initServer, and the payload cipher of the session it
 * negotiates. reset() forgets the session (the link dropped).
 */
interface AuthStrategy {
    suspend fun authenticate(sender: BleSender, reader: BleReader): Result<Unit>

    fun reset()

    fun encrypt(data: ByteArray): ByteArray

    fun decrypt(data: ByteArray): ByteArray
}
