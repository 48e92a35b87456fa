// Stand-in for the native dratanex_crypto library (JNI, not available): the same API as
// com/dratanex/crypto/NativeCryptoEngine.kt, done with javax.crypto. A session is a handle to the
// key derived from the two handshake randoms: AES-128 key = first 16 bytes of
// SHA-256(PSK || factor1 || factor2), cipher AES/CTR/NoPadding with IV = first 16 bytes of
// SHA-256(factor2 || factor1). The ZC device stand-in derives the same key from the same PSK.
package com.dratanex.crypto

import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object NativeCryptoEngine {
    /** The pre-shared secret of protocol 1 (ZC chargers); a device with another one fails the handshake. */
    @JvmField
    var presharedKey: ByteArray = "dratanex-zc-psk-v1".toByteArray()

    private class Session(val protocolId: Int) {
        @Volatile var key: SecretKeySpec? = null
        @Volatile var iv: ByteArray? = null
    }

    private val sessions = ConcurrentHashMap<Long, Session>()
    private val nextHandle = AtomicLong(1)

    @JvmStatic
    fun createSession(protocolId: Int): Long {
        if (protocolId != 1) return 0L
        val handle = nextHandle.getAndIncrement()
        sessions[handle] = Session(protocolId)
        return handle
    }

    /** 0 on success; -1 for an unknown session, -2 for empty factors. */
    @JvmStatic
    fun deriveKey(session: Long, factor1: ByteArray, factor2: ByteArray): Int {
        val s = sessions[session] ?: return -1
        if (factor1.isEmpty() || factor2.isEmpty()) return -2
        val (key, iv) = derive(presharedKey, factor1, factor2)
        s.key = SecretKeySpec(key, "AES")
        s.iv = iv
        return 0
    }

    @JvmStatic
    fun encrypt(session: Long, plaintext: ByteArray): ByteArray? = run(session, Cipher.ENCRYPT_MODE, plaintext)

    @JvmStatic
    fun decrypt(session: Long, ciphertext: ByteArray): ByteArray? = run(session, Cipher.DECRYPT_MODE, ciphertext)

    @JvmStatic
    fun destroySession(session: Long) {
        sessions.remove(session)
    }

    /** No tamper checks run on the JVM: 0 means "passed". */
    @JvmStatic
    fun runSecurityCheck(): Int = 0

    @JvmStatic
    fun runSecurityCheckDetail(): Int = 0

    /** The key and IV for a PSK and the two randoms (shared with the device stand-in). */
    @JvmStatic
    fun derive(psk: ByteArray, factor1: ByteArray, factor2: ByteArray): Pair<ByteArray, ByteArray> {
        val key = MessageDigest.getInstance("SHA-256").digest(psk + factor1 + factor2).copyOf(16)
        val iv = MessageDigest.getInstance("SHA-256").digest(factor2 + factor1).copyOf(16)
        return key to iv
    }

    private fun run(session: Long, mode: Int, data: ByteArray): ByteArray? {
        val s = sessions[session] ?: return null
        val key = s.key ?: return null
        return runCatching {
            Cipher.getInstance("AES/CTR/NoPadding").apply { init(mode, key, IvParameterSpec(s.iv)) }.doFinal(data)
        }.getOrNull()
    }
}
