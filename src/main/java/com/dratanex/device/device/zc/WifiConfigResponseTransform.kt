package com.dratanex.device.device.zc

import logging.AppLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform
import kotlin.jvm.internal.Ref
import formatting.BytesFormatter

internal fun BaseZCBleServer.handleWifiConfigTransform(
    source: Flow<ByteArray>,
    postWifiReceived: Ref.BooleanRef,
): Flow<Result<Unit>> = source.transform { raw ->
    if (!ZCProtoclRespPacket.isValid(raw, null)) return@transform
    val response = ZCProtoclRespPacket.parse(raw).getOrElse { throwable ->
        AppLogger.error(
            TAG,
            "handleWifiConfigResponse: parse failed, data=${BytesFormatter.format(raw)}, error=$throwable",
        )
        return@transform
    }
    // Invalid, unparsable or non-success packets are skipped without emitting, so the collector
    // keeps waiting.
    if (!response.isSuccess) return@transform

    when (response.cmd) {
        ZCProtocolCmd.PostWifi.cmd -> {
            // The flag lives outside the flow, so only the first PostWifi reply is handled and
            // repeats are dropped.
            if (postWifiReceived.element) return@transform
            postWifiReceived.element = true
            AppLogger.info(TAG, "handleWifiConfigResponse: 收到PostWifi回复")
            val status = response.data?.get(0)?.toInt() ?: -1
            // Status 0 emits nothing, because success is reported only by NotifyWifiConnectSuc.
            // Missing data counts as -1, a failure.
            if (status == 0) {
                AppLogger.info(TAG, "handleWifiConfigResponse: PostWifi成功，继续等待NotifyWifiConnectSuc")
            } else {
                AppLogger.error(TAG, "handleWifiConfigResponse: PostWifi状态码非0, status=$status")
                emit(Result.failure(Exception("发送Wi-Fi失败")))
            }
        }

        ZCProtocolCmd.NotifyWifiConnectSuc.cmd -> {
            AppLogger.info(TAG, "handleWifiConfigResponse: 收到NotifyWifiConnectSuc通知")
            val status = response.data?.get(0)?.toInt() ?: -1
            // Unlisted codes still fail, with the number kept in the message.
            if (status != 0) {
                val error = when (status) {
                    1 -> "Connect fail"
                    2 -> "Password wrong"
                    3 -> "Can not find target AP"
                    else -> "Unknown error($status)"
                }
                AppLogger.error(TAG, "handleWifiConfigResponse: Wi-Fi连接失败, error=$error")
                emit(Result.failure(Exception(error)))
            } else {
                AppLogger.info(TAG, "handleWifiConfigResponse: NotifyWifiConnectSuc成功")
                emit(Result.success(Unit))
            }
        }
    }
}
