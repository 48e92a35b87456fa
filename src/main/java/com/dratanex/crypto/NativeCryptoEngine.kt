/*
 * Declares JNI functions implemented in the dratanex_crypto native library, static so Java calls
 * them without INSTANCE.
 */
package com.dratanex.crypto

/**
 * 加密引擎的 JNI 接口，方法由 native 库实现。
 */
object NativeCryptoEngine {
    init {
        // Runs on first access, before any external call; a missing library makes initialization
        // throw.
        System.loadLibrary("dratanex_crypto")
    }

    @JvmStatic
    external fun createSession(protocolId: Int): Long
    @JvmStatic
    external fun deriveKey(session: Long, factor1: ByteArray, factor2: ByteArray): Int
    @JvmStatic
    external fun encrypt(session: Long, plaintext: ByteArray): ByteArray?
    @JvmStatic
    external fun decrypt(session: Long, ciphertext: ByteArray): ByteArray?
    @JvmStatic
    external fun destroySession(session: Long)
    @JvmStatic
    external fun runSecurityCheck(): Int
    @JvmStatic
    external fun runSecurityCheckDetail(): Int
}
