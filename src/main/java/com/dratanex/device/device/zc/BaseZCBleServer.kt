package com.dratanex.device.device.zc

import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.common.ext.asyncCoroutine
import formatting.BytesFormatter
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import logging.AppLogger

class BaseZCBleServer : AbstractBleCmdServer() {

    private suspend fun requestScope(
        timeoutMillis: Long,
        checkCmd: Boolean,
        cmd: ZCProtoclCmdPacket,
        filter: ((ZCProtoclRespPacket) -> Boolean)?,
    ): Result<ZCProtoclRespPacket> = coroutineScope {
        // The response collector is started before the command is sent.
        val responseJob = asyncCoroutine {
            // On timeout this block yields null, which becomes a failure result.
            withTimeoutOrNull(timeoutMillis) {
                try {
                    Result.success(
                        frameFlow.filter { data ->
                            if (!ZCProtoclRespPacket.isValid(data, if (checkCmd) cmd.cmd else null)) {
                                return@filter false
                            }
                            // A frame that passes validation but fails to parse throws here, which
                            // stops collection and is returned as a failure by the catch below.
                            ZCProtoclRespPacket.parse(data)
                                .onFailure {
                                    AppLogger.i(TAG, "doRequest: parse failed, data=${BytesFormatter.format(data)}, error=$it", null)
                                }.getOrThrow().run {
                                    // An error response always passes, so a failure reply ends the
                                    // wait at once; the caller's filter only screens successful
                                    // responses, and a null filter accepts any.
                                    if (isSuccess) (filter?.invoke(this) ?: true) else true
                                }
                        }.first().let { data ->
                            ZCProtoclRespPacket.parse(data)
                                .onFailure {
                                    AppLogger.i(TAG, "doRequest: parse failed, data=${BytesFormatter.format(data)}, error=$it", null)
                                }.getOrThrow()
                        }
                    )
                } catch (e: Exception) {
                    Result.failure(e)
                }
            } ?: Result.failure(Exception("读取超时或失败"))
        }

        val sendJob = asyncCoroutine {
            // Only success or failure of the send matters, so its value is dropped.
            sendWithTimeout(cmd.toBytes()).map { }
        }

        val sendResult = sendJob.await()
        return@coroutineScope if (sendResult.isFailure) {
            // Stops the collector so it does not keep waiting until the timeout.
            responseJob.cancel()
            Result.failure(sendResult.exceptionOrNull() ?: Exception("Failed to send request"))
        } else {
            responseJob.await()
        }
    }
}
