package com.dratanex.care.domain.channel.ble

import app.navigation.Action
import app.navigation.Text
import kotlinx.coroutines.flow.StateFlow

/**
 * 抽象「可连接/可感知」能力：判断能否发送、等待就绪与当前会话状态。
 */
interface BleConnection {
    /** 当前会话是否有效。 */
    fun isSessionValid(): Boolean

    /**
     * 等待连接就绪。
     * 超时或中断返回 failure。
     */
    suspend fun awaitReady(timeout: Long): Result<Unit>

    /** 可观察的会话/连接状态。 */
    val connectionState: StateFlow<Action>

    /** 主动断开连接。 */
    fun disconnect()

    /** Outcome of opening a channel on the link. */
    sealed class OpenResult {
        object Success : OpenResult()
        class Failure(val reason: Text) : OpenResult()
    }
}
