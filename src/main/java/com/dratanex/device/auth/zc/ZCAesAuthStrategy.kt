/*
 * Negotiates a shared key with a BLE device through a challenge-response and then encrypts and
 * decrypts payloads through a native crypto session. authenticate sends 16 random bytes in a
 * GetRandom query and reads a reply whose first 16 bytes are the device's random. It derives a key
 * from both randoms and accepts only if decrypting the rest of the reply yields randomA followed
 * by randomB. sessionHandle is the shared state: it is nonzero only after a successful
 * negotiation, it lets authenticate skip repeat work, encrypt and decrypt pass it to the native
 * layer, and reset clears it. Every failure after the session is created destroys that new native
 * session, so encrypt and decrypt need a successful authenticate first.
 */
package com.dratanex.device.auth.zc

import com.dratanex.care.domain.channel.ble.AuthStrategy
import com.dratanex.care.domain.channel.ble.BleEventMarker
import com.dratanex.care.domain.channel.ble.BleReader
import com.dratanex.care.domain.channel.ble.BleSender
import com.dratanex.crypto.NativeCryptoEngine
import com.dratanex.device.device.zc.ZCProtoclCmdPacket
import com.dratanex.device.device.zc.ZCProtoclRespPacket
import com.dratanex.device.device.zc.ZCProtocolCmd
import com.dratanex.device.device.zc.ZCProtocolSof
import logging.AppLogger
import formatting.BytesFormatter
import java.security.SecureRandom

/**
 * Z.C产品的标准 AES 鉴权策略
 * 流程：
 * 1. 生成 random_a，构造 GetRandom 请求包，发送。
 * 2. 接收 GetRandom 响应包，提取 random_b，并用两者合成密钥。
 * 3. 解密响应中的密文，校验其等于 random_a||random_b。
 */
class ZCAesAuthStrategy : BleEventMarker, AuthStrategy {
    // 当前会话句柄，0 表示尚未协商（volatile）
    @Volatile
    var sessionHandle: Long = 0L

    /**
     * 执行完整的 Z.C key 协商流程。
     * 步骤：
     * 1. 创建密码学会话。
     * 2. 生成 random_a，构造 GetRandom 请求包，发送。
     * 3. 接收 GetRandom 响应包，提取 random_b。
     * 4. 合成密钥，校验成功后保存句柄。
     */
    override suspend fun authenticate(sender: BleSender, reader: BleReader): Result<Unit> {
        // 若会话已存在，直接返回成功，避免重复协商
        if (sessionHandle != 0L) {
            AppLogger.log("ZCAesAuthStrategy1", "authenticate: already negotiated, skip")
            return Result.success(Unit)
        }

        // 创建密码学会话（Native 层）
        val newHandle = NativeCryptoEngine.createSession(1)
        // A zero handle signals failure, the same value that marks "not negotiated" in
        // sessionHandle.
        if (newHandle == 0L) {
            AppLogger.error("ZCAesAuthStrategy1", "authenticate: failed to create crypto session", null)
            return Result.failure(SecurityException("Failed to create crypto session"))
        }

        // 1. 生成 random_a，使用 CSPRNG 保证安全性
        val randomA = ByteArray(16)
        SecureRandom().nextBytes(randomA)

        AppLogger.log("ZCAesAuthStrategy1", "authenticate: random1 hidden, size=${randomA.size}")

        // 2. 构造 GetRandom 请求包，data为randomA
        val requestFrame = ZCProtoclCmdPacket(
            sofCmd = ZCProtocolSof.Query,
            cmd = ZCProtocolCmd.GetRandom,
            data = randomA
        ).toBytes()

        // 发送请求包，失败时销毁会话
        sender.send(requestFrame).onFailure { e ->
            AppLogger.error("ZCAesAuthStrategy1", "authenticate: send GetRandom failed, error=${e.message}", null)
            NativeCryptoEngine.destroySession(newHandle)
            // onFailure is inline, so this return exits authenticate itself rather than just the
            // lambda.
            return Result.failure(e)
        }

        // 3. 接收 GetRandom 响应包，解析 random_b
        val respFrameResult = reader.read(5000L) { ZCProtoclRespPacket.isValid(it, ZCProtocolCmd.GetRandom) }
        respFrameResult.onFailure { e ->
            AppLogger.error("ZCAesAuthStrategy1", "authenticate: receive GetRandom response timeout/failed, error=${e.message}", null)
            NativeCryptoEngine.destroySession(newHandle)
            return Result.failure(e)
        }
        // This cannot throw, because the failure case has already returned above.
        val respFrame = respFrameResult.getOrThrow()
        AppLogger.log("ZCAesAuthStrategy1", "authenticate: respFrame=${BytesFormatter.format(respFrame)}, size=${respFrame.size}")
        val resp = ZCProtoclRespPacket.parse(respFrame).getOrElse { e ->
            AppLogger.error("ZCAesAuthStrategy1", "authenticate: parse response failed, error=${e.message}", null)
            NativeCryptoEngine.destroySession(newHandle)
            return Result.failure(e)
        }
        AppLogger.log("ZCAesAuthStrategy1", "authenticate: resp=$resp, isSuccess=${resp.isSuccess}, length=${resp.length}")
        val dataBytes = resp.data
        if (dataBytes == null) {
            NativeCryptoEngine.destroySession(newHandle)
            return Result.failure(IllegalStateException("GetRandom response data is null"))
        }
        // 数据为 16 字节 random_b 加上非空且长度为 16 整数倍的密文
        if (dataBytes.size <= 16 || (dataBytes.size - 16) % 16 != 0) {
            AppLogger.error("ZCAesAuthStrategy1", "authenticate: invalid response length", null)
            NativeCryptoEngine.destroySession(newHandle)
            return Result.failure(IllegalStateException("GetRandom response length invalid: ${dataBytes.size}, random2 must be 16 bytes and encrypted must be multiple of 16"))
        }
        // The first 16 bytes are the device's random; everything after them is ciphertext.
        val randomB = dataBytes.copyOfRange(0, 16)
        val encrypted_1_16 = dataBytes.copyOfRange(16, dataBytes.size)

        AppLogger.log("ZCAesAuthStrategy1", "authenticate: random2 hidden, size=${randomB.size}, encrypted=${BytesFormatter.format(encrypted_1_16)}")

        // 4. 合成密钥
        val keyResult = NativeCryptoEngine.deriveKey(newHandle, randomA, randomB)
        // Any nonzero return code from the native layer counts as failure, and the code is
        // included in the error.
        if (keyResult != 0) {
            AppLogger.error("ZCAesAuthStrategy1", "authenticate: key derivation failed, errorCode=$keyResult", null)
            NativeCryptoEngine.destroySession(newHandle)
            return Result.failure(SecurityException("Key derivation failed: $keyResult"))
        }

        // runCatching turns both throws below into a failed Result, so one onFailure handler
        // covers a native decrypt error and a mismatch alike.
        val verifyKey = runCatching {
            val decrypted = NativeCryptoEngine.decrypt(newHandle, encrypted_1_16)
                ?: throw SecurityException("Decrypt failed in native layer")

            // The expected plaintext is randomA in bytes 0–15 and randomB in bytes 16–31.
            val expected = ByteArray(randomA.size + randomB.size).also { combined ->
                randomA.copyInto(combined, 0)
                randomB.copyInto(combined, randomA.size)
            }

            // contentEquals also fails on a length difference, so the decrypted data must be
            // exactly 32 bytes.
            if (!decrypted.contentEquals(expected)) {
                throw IllegalStateException("GetRandom verify failed: decrypted != random1||random2")
            }

            // The handle is stored only after verification, so a failed attempt leaves
            // sessionHandle at 0 and the next call negotiates again.
            sessionHandle = newHandle // 保存会话句柄，供后续使用
            AppLogger.debug("ZCAesAuthStrategy1", "authenticate: key negotiation success, session=$newHandle")
        }
        // The Result passes through unchanged; only the new native session is destroyed on
        // failure.
        verifyKey.onFailure { e ->
            AppLogger.error("ZCAesAuthStrategy1", "authenticate: verify failed, error=${e.message}", null)
            NativeCryptoEngine.destroySession(newHandle)
        }
        return verifyKey
    }

    /** Drops the negotiated session, so the next initServer negotiates again. */
    override fun reset() {
        // The field is cleared before the native session is destroyed, so later encrypt or decrypt
        // calls see 0 instead of the handle being destroyed.
        val handle = sessionHandle
        sessionHandle = 0L
        if (handle != 0L) NativeCryptoEngine.destroySession(handle)
    }

    /**
     * A null result from the native layer becomes a SecurityException, and decrypt below behaves
     * the same way.
     */
    override fun encrypt(data: ByteArray): ByteArray =
        NativeCryptoEngine.encrypt(sessionHandle, data) ?: throw SecurityException("Encrypt failed in native layer")

    override fun decrypt(data: ByteArray): ByteArray =
        NativeCryptoEngine.decrypt(sessionHandle, data) ?: throw SecurityException("Decrypt failed in native layer")
}
