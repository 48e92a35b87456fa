package com.dratanex.device.device.zc

import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.common.ext.asyncCoroutine
import com.dratanex.crypto.NativeCryptoEngine
import com.dratanex.device.auth.zc.ZCAesAuthStrategy
import formatting.BytesFormatter
import kotlin.jvm.internal.Ref
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transform
import logging.AppLogger

/**
 * ZC BLE 指令服务基类
 * 提供 ZC 设备协议的通用发送和请求实现
 */
abstract class BaseZCBleServer : AbstractBleCmdServer() {

    /**
     * 重置为出厂设置
     * @return Result<Unit> 成功/失败
     */
    open suspend fun resetFactory(): Result<Unit> {
        // The reset payload is always one zero byte.
        val random = 0
        val reqData = byteArrayOf(random.toByte())
        val reqPacket = buildPacket(
            sof = ZCProtocolSof.Setting,
            cmd = ZCProtocolCmd.ResetFactory,
            data = reqData
        )
        
        val timeout = 10.toDuration(DurationUnit.SECONDS)
        return requestEncrypted(
            packet = reqPacket,
            timeoutMs = timeout,
            expectedSofMust = true
        ).map {
            AppLogger.info(tag, "resetFactory: 重置完成")
        }
    }

    /**
     * 配网请求（带 Scope）
     */
    private suspend fun postWifiScope(
        timeout: Long,
        reqData: ByteArray
    ): Result<Unit> = coroutineScope {
        val sendDeferred = asyncCoroutine { sendWifiPacket(reqData) }

        // A send failure returns early, so no response is awaited for a packet that never went
        // out.
        sendDeferred.await().onFailure { error ->
            AppLogger.error(tag, "postWifi: 发送Wi-Fi命令失败, error=${error.message}")
            return@coroutineScope Result.failure(Exception("发送Wi-Fi命令失败: ${error.message}"))
        }

        // 等待 Wi-Fi 配置响应帧
        handleWifiConfigResponse(timeout )
    }

    /**
     * 从帧流中等待第一个 Wi-Fi 配置结果
     */
    private suspend fun collectWifiConfigResponse(
        postWifiReceived: Ref.BooleanRef
    ): Result<Unit> =
        frameFlow.transform { frame ->
            handleWifiConfigFrame(frame, postWifiReceived)?.let { emit(it) }
        }.first()


    private suspend fun sendWifiPacket(reqData: ByteArray): Result<Unit> {
        val reqPacket = buildPacket(
            sof = ZCProtocolSof.Setting,
            cmd = ZCProtocolCmd.PostWifi,
            data = reqData
        )
        // 无会话句柄或加密失败时不发送，返回失败
        val encrypted = (getAuthStrategy() as ZCAesAuthStrategy?)
            ?.let { strategy ->
                if (strategy.sessionHandle != 0L) {
                    // Only the payload is encrypted; the packet header still comes from
                    // buildPacket on the plaintext, and copy swaps in the ciphertext as data.
                    NativeCryptoEngine.encrypt(strategy.sessionHandle, reqData)
                } else null
            } ?: run {
                AppLogger.error(tag, "postWifi: 无会话句柄或加密失败，未发送Wi-Fi信息")
                // This return leaves sendWifiPacket itself, so no packet is sent when the session
                // handle is zero or the cast strategy is null.
                return Result.failure(Exception("Wi-Fi信息加密失败"))
            }

        val encryptedPacket = reqPacket.copy(data = encrypted)
        // Only the ciphertext is logged, never the Wi-Fi plaintext.
        AppLogger.info(tag, "postWifi: 发送Wi-Fi信息，加密报文: ${BytesFormatter.format(encryptedPacket.data)}")

        // Any reply bytes are dropped; callers only see success or failure.
        return sendWithTimeout(encryptedPacket.toBytes()).map { }
    }

}
