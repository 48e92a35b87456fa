/*
 * Runs requestScope inside a coroutine scope, then rejects any response whose isSuccess is false.
 */
package com.dratanex.device.device.zc

import com.dratanex.care.domain.exception.SetupException
import kotlinx.coroutines.coroutineScope

/**
 * 发送指令并等待响应，返回响应包 [ZCProtoclRespPacket]。
 *
 * 响应包状态非成功时返回 Failure。
 */
internal suspend fun BaseZCBleServer.doRequest(
    timeout: Long,
    checkCmd: Boolean,
    cmd: ZCProtoclCmdPacket,
    filter: (ZCProtoclRespPacket) -> Boolean = { true }
): Result<ZCProtoclRespPacket> {
    // coroutineScope does not return until every child coroutine that requestScope starts has
    // finished.
    return coroutineScope {
        requestScope(timeout, checkCmd, cmd, filter)
    }.mapCatching {
        // mapCatching turns this throw into Result.failure, while a failure already returned by
        // requestScope passes through untouched.
        if (!it.isSuccess) {
            throw SetupException.ErrorCode(-1)
        }
        it
    }
}
