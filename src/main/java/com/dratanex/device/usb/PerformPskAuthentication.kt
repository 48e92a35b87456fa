package com.dratanex.device.usb

import bytes.BytesFormatter
import protocol.codec.ByteIntCodec
import java.util.zip.CRC32
import logging.AppLogger

/**
 * 执行 PSK 鉴权
 *
 * 4 步握手：
 *  ① Phone → Device: get_challenge (cls=1, cmd=1, req_id=0)
 *  ② CRC32(challenge || SYNC_HEADER) → 按协议字节序编码的 4 字节 uint 响应
 *  ③ Phone → Device: submit_response (cls=1, cmd=1, req_id=1, value=response[4])
 *  ④ Device → Phone: 鉴权结果（0=成功,1=失败,2=锁定）
 *
 * @param sendAndReceive 发送一帧并等待设备响应的挂起闭包，超时返回 null。
 */
private suspend fun USBDeviceManager.performPskAuthentication(
    sendAndReceive: suspend (ByteArray) -> ByteArray?,
): Result<Unit> {
    AppLogger.info("USBDeviceManager", "performPskAuthentication: start")

    // ── Step 1: get_challenge ──
    val step1Frame = encodeFrame(byteArrayOf(1, 1, 0))
    AppLogger.ble("performPskAuthentication: [Step1] send get_challenge, ", BytesFormatter.format(step1Frame, frameCodec), "USBDeviceManager")
    val step1Response = sendAndReceive(step1Frame)
    if (step1Response == null) {
        AppLogger.error("USBDeviceManager", "performPskAuthentication: [Step1] no response (timeout)", null)
        return Result.failure(Exception("获取挑战码超时"))
    }
    AppLogger.ble("performPskAuthentication: [Step1] response, ", BytesFormatter.format(step1Response, frameCodec), "USBDeviceManager")

    val step1Tlvs = parseTlvs(step1Response) ?: run {
        AppLogger.error("USBDeviceManager", "performPskAuthentication: [Step1] response parse failed", null)
        return Result.failure(Exception("挑战码响应解析失败"))
    }
    val challengeTlv = step1Tlvs.firstOrNull { it.type == 2 }
    val challengeBytes = challengeTlv?.value
    if (challengeBytes == null || challengeBytes.size != 4) {
        AppLogger.error("USBDeviceManager", "performPskAuthentication: [Step1] invalid challenge, size=${challengeBytes?.size}", null)
        return Result.failure(Exception("未收到有效挑战码"))
    }
    AppLogger.logInt(challengeBytes.size, "performPskAuthentication: [Step1] challenge received, size=", "USBDeviceManager")

    // ── Step 2: 本地 CRC32(challenge || SYNC_HEADER) 计算，固定取 8 字节 ──
    val pskSeed = USBDeviceManager.SYNC_HEADER
    val inputWithSeed = ByteArray(challengeBytes.size + 8)
    System.arraycopy(challengeBytes, 0, inputWithSeed, 0, challengeBytes.size)
    System.arraycopy(pskSeed, 0, inputWithSeed, challengeBytes.size, 8)

    AppLogger.debug("USBDeviceManager", "calcCrc32AuthResponse: input hidden, " +
        "challengeLen=${challengeBytes.size}, pskLen=8")
    val crc32Computer = CRC32()
    crc32Computer.update(inputWithSeed)
    val responseInt = crc32Computer.value.toInt()
    AppLogger.debug("USBDeviceManager", "calcCrc32AuthResponse: result hidden")

    val responseBytes = ByteIntCodec.encodeInteger(
        4,
        powerBankProtocolContext.scheme.byteOrderName,
        responseInt.toLong() and 0xFFFFFFFFL,
    )
    AppLogger.logInt(responseBytes.size, "performPskAuthentication: [Step2] auth response calculated, size=", "USBDeviceManager")

    // ── Step 3: submit_response（cls=1, cmd=1, req_id=1, TLV type=2, len=4, value=response_bytes）──
    val step3Payload = byteArrayOf(
        1,
        1,
        1,
        2,
        4,
        responseBytes[0], responseBytes[1], responseBytes[2], responseBytes[3],
    )
    val step3Frame = encodeFrame(step3Payload)
    AppLogger.ble("performPskAuthentication: [Step3] send submit_response, ", BytesFormatter.format(step3Frame, frameCodec), "USBDeviceManager")
    val step3Response = sendAndReceive(step3Frame)
    if (step3Response == null) {
        AppLogger.error("USBDeviceManager", "performPskAuthentication: [Step3] no response (timeout)", null)
        return Result.failure(Exception("提交响应码超时"))
    }
    AppLogger.ble("performPskAuthentication: [Step3] response, ", BytesFormatter.format(step3Response, frameCodec), "USBDeviceManager")

    // ── Step 4: 解析鉴权结果 ──
    val step4Tlvs = parseTlvs(step3Response) ?: run {
        AppLogger.error("USBDeviceManager", "performPskAuthentication: [Step3] response parse failed", null)
        return Result.failure(Exception("鉴权响应解析失败"))
    }
    val statusTlv = step4Tlvs.firstOrNull { it.type == 3 }
    val statusCode = statusTlv?.value?.firstOrNull()?.toInt()?.and(0xFF)

    return when (statusCode) {
        0 -> {
            AppLogger.info("USBDeviceManager", "performPskAuthentication: auth SUCCESS")
            Result.success(Unit)
        }
        1 -> {
            AppLogger.error("USBDeviceManager", "performPskAuthentication: auth FAILED - response mismatch", null)
            Result.failure(Exception("鉴权失败：响应码不匹配"))
        }
        2 -> {
            AppLogger.error("USBDeviceManager", "performPskAuthentication: auth FAILED - device locked", null)
            Result.failure(Exception("设备已锁定"))
        }
        else -> {
            AppLogger.error("USBDeviceManager", "performPskAuthentication: auth FAILED - unknown result: $statusCode", null)
            Result.failure(Exception("未知鉴权结果: $statusCode"))
        }
    }
}
