/*
 * Sends byte commands to a BLE device and exposes a flow for data received from it. write checks
 * that connectionState() reports Action.Idle, splits the bytes into MTU-sized packets with
 * btPacketManager and enqueues the resulting BleHexMsgSendTask on taskQueue.
 * SendTaskQueue.beforeEnqueue repeats the connection and device checks when a task is enqueued.
 * sendTaskResult and sendPacketsSequentially write a task's packets one at a time through
 * bleHalAdapter, turn each HAL callback into a suspended Boolean through WriteResultCallback, and
 * retry packets that fail. open starts the send and response queue loops, and close stops both and
 * cancels the channel scope.
 */
package com.dratanex.device.ble

import com.dratanex.bluetooth.ble.MsgQueue
import com.dratanex.bluetooth.ble.BleHexMsgSendTask
import com.dratanex.bluetooth.ble.MsgTask
import com.dratanex.care.domain.channel.ble.BleSessionInfo
import com.dratanex.care.domain.channel.ble.BleConnection
import com.dratanex.care.domain.channel.ble.IBleChannel
import com.dratanex.log.LogLevel
import com.ixdevan.ble.BleConnector
import ble.device.BleDevice
import com.jmesh.blebase.exception.BleException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import formatting.BytesFormatter
import packet.BtPacketManager
import logging.AppLogger
import app.navigation.Action
import app.navigation.Text
import kotlin.time.Duration.Companion.milliseconds

/**
 * BLE 通道实现类
 *
 * 功能说明：
 * - 实现 Channel 接口，提供统一的数据传输能力
 * - 封装 BLE 读写操作
 * - 提供协程友好的 API
 *
 * @param config BLE 会话配置，提供写入使用的服务与特征
 * @param mac 设备 MAC 地址，作为通道的唯一标识
 * @param btPacketManager 数据分包管理器
 * @param bleHalAdapter BLE 写入适配器
 * @param deviceRef 设备对象提供者，用于检查设备引用是否有效
 * @param mtuProvider MTU 提供者，获取当前设备的 MTU
 * @param connectionState 连接状态提供者，获取当前设备的连接状态
 * @param dispatcher 协程调度器，用于控制协程的线程和执行模式
 */
class BleChannel(internal val config: BleSessionInfo,
                 private val mac: String,
                 val btPacketManager: BtPacketManager,
                 internal val bleHalAdapter: BleConnector,
                 internal val deviceRef: () -> BleDevice?,
                 private val mtuProvider: () -> Int,
                 private val connectionState: () -> Action,
                 internal val dispatcher: CoroutineDispatcher) : IBleChannel {

    // 返回结果
    sealed class ChannelError : MsgQueue.QueueError() {
        /**
         * Queue error whose reason is always the EMPTY constant, unlike Failure, which returns the
         * message it was constructed with.
         */
        object Empty : ChannelError() {
            const val EMPTY = ""

            override val reason: String
                get() = EMPTY
        }

        class Failure(private val errorMsg: String) : ChannelError() {
            override val reason: String
                get() = errorMsg
        }
    }

    /** 响应数据流，用于传递接收到的响应数据 */
    internal val responseFlow = MutableSharedFlow<ByteArray>(extraBufferCapacity = 0)

    /** 对外暴露的只读响应数据流 */
    private val incomingData = responseFlow.asSharedFlow()

    /** 协程作用域，用于管理 BleChannel 内的协程生命周期 */
    private val scope = CoroutineScope(dispatcher + SupervisorJob())

    // 任务队列
    private val taskQueue = MsgSendQueue(this, mac)

    // 日志前缀，包含格式化后的设备地址
    internal val logTag: String
        get() = "[${BytesFormatter.formatMac(mac)}]"

    // 响应队列
    private val responseQueue = ResponseQueue(this, mac, dispatcher)

    /** 发送数据并返回结果 */
    override suspend fun write(data: ByteArray, responseMessageId: Int, timeoutMs: Long, cancelMax: Boolean): Result<ByteArray> {
        // The task is built first, so a failed connection check or null data in createCmdTask
        // yields a failure without touching the queue.
        val createResult = createCmdTask(data, responseMessageId, timeoutMs, cancelMax)
        val cmdTask = createResult.getOrNull()
        return if (cmdTask != null) {
            // The result is whatever taskQueue.enqueue reports, which sendCmd maps to the task's
            // originData on success.
            sendCmd(cmdTask)
        } else {
            if (createResult.isFailure) {
                Result.failure(createResult.exceptionOrNull()!!)
            } else {
                Result.success(data)
            }
        }
    }

    /**
     * Returns the read-only view of responseFlow. That flow has no replay and no extra buffer, so
     * a collector sees only values emitted after it subscribes, and nothing emitted while no one
     * collects is kept.
     */
    override fun incomingData(): Flow<ByteArray> {
        return incomingData
    }

    /**
     * Same as write with cancelMax fixed to false, so calls through this method never set that
     * flag on the task.
     */
    override suspend fun doWrite(data: ByteArray, responseMessageId: Int, timeoutMs: Long): Result<ByteArray> {
        return this.write(data, responseMessageId, timeoutMs, false)
    }

    /**
     * Stops the task queue loop, then the response queue loop, and only then cancels scope. Its
     * SupervisorJob keeps one child's failure from cancelling the others while the channel is
     * open.
     */
    fun close() {
        taskQueue.stopSendLoop()
        responseQueue.stopSendLoop()
        scope.cancel()
        AppLogger.info("BleChannel", "$logTag BleChannel closed, service=${config.firmwareVersion}")
    }

    /**
     * Starts the send loop before the response loop. Only the response loop's start result decides
     * the outcome, and a Rejected start becomes a Failure whose text carries the queue error's
     * reason.
     */
    suspend fun open(): BleConnection.OpenResult {
        taskQueue.startHandleCycle()
        return when (val started = responseQueue.startHandleCycle()) {
            is MsgQueue.EnqueueResult.Accepted -> BleConnection.OpenResult.Success
            is MsgQueue.EnqueueResult.Rejected -> BleConnection.OpenResult.Failure(Text.LiteralText("Notify start failed ${started.error.reason}"))
        }
    }

    /**
     * 创建 BLE 命令发送任务
     *
     * @param data  命令数据
     * @param messageId 消息ID
     * @param timeoutMs 超时时间（毫秒）
     * @param cancelMax 传给发送任务的标志
     * @return 发送任务创建结果，成功返回 Task对象，失败返回错误信息
     */
    private fun createCmdTask(data: ByteArray?, messageId: Int, timeoutMs: Long, cancelMax: Boolean): kotlin.Result<BleHexMsgSendTask> {
        // Sending is allowed only while connectionState() reports Action.Idle; any other value is
        // treated as not connected.
        if (connectionState() != Action.Idle) {
            AppLogger.error("BleChannel", "$logTag createCmdTask: 设备未连接")
            return Result.failure(Exception("设备未连接"))
        }

        // Null data fails with a message instead of reaching splitPacket.
        if (data == null) {
            return Result.failure(Exception("The data prepare for send is null"))
        }

        val mtu = mtuProvider()
        // Packets are sized by the MTU read at this moment, so a later MTU change does not resize
        // a task that already exists. Null entries from splitPacket are dropped, so the logged
        // packet count covers only non-null packets.
        val packets = btPacketManager.splitPacket(mtu, data).filterNotNull()
        // timeoutMs becomes a Duration, so 3000 becomes 3000 ms. The task keeps both the packet
        // list and the whole unsplit data.
        val task = BleHexMsgSendTask(packets, data, messageId, timeoutMs.milliseconds, cancelMax)
        AppLogger.debug(
            "BleChannel",
            "$logTag tx task created, taskId:${task.taskId}, ${BytesFormatter.toHex(data, null)}, packets=${packets.size}"
        )
        return Result.success(task)
    }

    /**
     * 发送命令到设备
     */
    private fun sendCmd(task: BleHexMsgSendTask): kotlin.Result<ByteArray> {
        // On success the value is the originData of the task that enqueue returns, not a reply
        // from the device. A failure passes the enqueue error through unchanged.
        return taskQueue.enqueue(task).fold(
            onSuccess = { responseTask ->
                kotlin.Result.success(responseTask.originData)
            },
            onFailure = { error ->
                kotlin.Result.failure(error)
            }
        )
    }

    /**
     * Base for the send queue. It gives MsgQueue a capacity of 10 tasks with DROP_LATEST overflow,
     * and it reads connection state and the device reference through the owning channel, so each
     * check sees current values.
     */
    abstract class SendTaskQueue(private val channel: BleChannel, override val mac: String) : MsgQueue<BleHexMsgSendTask>(mac, BufferOverflow.DROP_LATEST, channel.dispatcher) {
        override val QUEUE_CAPACITY: Int = 10
        override val bufferOverflow: BufferOverflow = BufferOverflow.DROP_LATEST
        private fun connectionState() = channel.connectionState()
        private fun deviceRef() = channel.deviceRef()

        /**
         * Checks run in order, connection state first and device reference second. A disconnected
         * channel therefore reports that reason even when the device reference is also missing.
         * This override never returns null.
         */
        override fun beforeEnqueue(task: BleHexMsgSendTask): kotlin.Result<BleHexMsgSendTask>? {
            val bleTask = task
            val tag = logTag
            AppLogger.info(
                tag,
                "$logTag 开始处理发送任务 taskId:${bleTask.taskId}, 数据包数量:${bleTask.data.size}, 最大重试:${bleTask.maxRetry}"
            )

            // 检查连接状态和设备引用是否有效
            if (connectionState() != Action.Idle) {
                val errorMsg = "设备未连接或已断开"
                AppLogger.error(tag, "$logTag 发送任务失败 taskId:${bleTask.taskId}, 原因: $errorMsg")
                return kotlin.Result.failure(Exception(errorMsg))
            }
            // Even while connected, a missing device object fails the task, because there would be
            // nothing to write to.
            if (deviceRef() == null) {
                val errorMsg = "设备引用为空"
                AppLogger.error(tag, "$logTag 发送任务失败 taskId:${bleTask.taskId}, 原因: $errorMsg")
                return kotlin.Result.failure(Exception(errorMsg))
            }
            return kotlin.Result.success(bleTask)
        }
    }

    /** Writes a queued task's packets to the device the session is connected to. */
    internal suspend fun sendTaskResult(task: BleHexMsgSendTask): kotlin.Result<ByteArray> = coroutineScope {
        // The device is looked up when the task is actually sent, not when it was enqueued, so a
        // reference lost in between still fails here.
        val device = deviceRef() ?: return@coroutineScope kotlin.Result.failure(RuntimeException("设备引用为空"))
        // Passes the coroutineScope's own scope, so the isActive checks in the send loop follow
        // cancellation of the caller's coroutine.
        sendPacketsSequentially(this, device, task)
    }

    /** Ends a packet write's suspension: true once the HAL reports it written, false on failure. */
    private class WriteResultCallback(
        private val channel: BleChannel,
        private val taskId: Int,
        private val progress: String,
        private val attempt: Int,
        private val cont: CancellableContinuation<Boolean>,
    ) : WriteCallback() {
        /**
         * Only the fact of success matters; the progress values and written bytes from the HAL are
         * ignored. The isActive guard avoids resuming a continuation that was cancelled or has
         * already been resumed.
         */
        override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
            if (cont.isActive) cont.resume(true)
        }

        /**
         * Resuming with false counts as one failed attempt, which sendPacketsSequentially may
         * retry.
         */
        override fun onFailure(exception: BleException) {
            AppLogger.warn("BleChannel", "${channel.logTag} 写入失败 taskId:$taskId, $progress, 尝试:$attempt, 错误:${exception.description}")
            if (cont.isActive) cont.resume(false)
        }
    }

    /**
     * 顺序发送所有数据包，每个数据包失败后最多重试任务的最大重试次数
     */
    suspend fun sendPacketsSequentially(coroutineScope: CoroutineScope, device: BleDevice, task: BleHexMsgSendTask): kotlin.Result<ByteArray> {
        // Each element of task.data is one packet. On success the returned bytes are the last
        // packet written, not a response from the device.
        val totalPackets = task.data.size
        var lastSuccessfulResponse: ByteArray? = null

        AppLogger.debug(
            "BleChannel",
            "$logTag tx start, taskId:${task.taskId}, ${BytesFormatter.toHex(task.originData, null)}, packets=$totalPackets, maxRetry=${task.maxRetry}"
        )

        // Packets go strictly in order, and a packet that exhausts its retries ends the whole
        // task, so no later packet is written after a failed one.
        for ((dataPacketIndex, dataPacket) in task.data.withIndex()) {
            val packetNumber = dataPacketIndex + 1  // 从 1 开始的序号，用于日志

            AppLogger.debug(
                "BleChannel",
                "$logTag 发送数据包 taskId:${task.taskId}, 进度:[${packetNumber}/${totalPackets}], 大小:${dataPacket.size}字节"
            )

            // 重试发送当前数据包
            var success = false
            var retryCount = 0

            // A packet gets maxRetry + 1 attempts. With maxRetry = 2, attempts use retryCount 0, 1
            // and 2, and three failures leave retryCount at 3, the number printed in the failure
            // message.
            while (retryCount <= task.maxRetry) {
                // 检查协程是否已取消
                if (!coroutineScope.isActive) {
                    // Cancellation and disconnection are checked before every attempt, including
                    // retries, so either one stops the task without another write.
                    AppLogger.error(
                        "BleChannel",
                        "$logTag 发送协程已取消 taskId:${task.taskId}, 进度:[${packetNumber}/${totalPackets}]"
                    )
                    return kotlin.Result.failure(RuntimeException("发送协程已取消"))
                }

                // 检查设备连接状态
                if (connectionState() != Action.Idle) {
                    AppLogger.error(
                        "BleChannel",
                        "$logTag 设备已断开 taskId:${task.taskId}, 进度:[${packetNumber}/${totalPackets}]"
                    )
                    return kotlin.Result.failure(RuntimeException("设备已断开"))
                }

                // 记录重试信息
                if (retryCount > 0) {
                    AppLogger.warn(
                        "BleChannel",
                        "$logTag 重试发送 taskId:${task.taskId}, 进度:[${packetNumber}/${totalPackets}], 重试次数:${retryCount}/${task.maxRetry}"
                    )
                }

                // 转换为协程可取消操作
                success = suspendCancellableCoroutine { cont ->
                    val progress = if (totalPackets > 0) "[${packetNumber}/${totalPackets}]" else ""
                    AppLogger.logV(
                        "BleChannel",
                        "$logTag 开始写入BLE taskId:${task.taskId}, $progress, 尝试:$retryCount, 数据:${BytesFormatter.formatBytes(dataPacket)}"
                    )
                    // The coroutine stays suspended until the callback resumes it with the write
                    // outcome. If the coroutine is cancelled first, suspendCancellableCoroutine
                    // throws CancellationException instead of returning.
                    val callback = WriteResultCallback(this@BleChannel, task.taskId, progress, retryCount, cont)
                    try {
                        // The task's writeNoResponse value is passed to the HAL together with the
                        // packet.
                        bleHalAdapter.writeDataWithFlag(device, config.firmwareVersion, config.macAddress, dataPacket, task.writeNoResponse, callback)
                    } catch (e: Exception) {
                        AppLogger.error(
                            "BleChannel",
                            "$logTag BleManager.write异常 taskId:${task.taskId}, $progress, 错误:${e.message}"
                        )
                        // 异常时返回失败，外层重试逻辑会处理
                        if (cont.isActive) {
                            // A synchronous throw resumes with false, so it counts as one failed
                            // attempt, the same as a callback failure.
                            cont.resume(false)
                        }
                    }
                }

                // 发送成功，记录日志并跳出重试循环
                if (success) {
                    AppLogger.debug(
                        "BleChannel",
                        "$logTag 数据包发送成功 taskId:${task.taskId}, 进度:[${packetNumber}/${totalPackets}]"
                    )
                    // break leaves only the retry loop, and the for loop moves on to the next
                    // packet.
                    break
                } else {
                    retryCount++
                }
            }

            // 记录最后一个发送成功的数据包
            lastSuccessfulResponse = dataPacket

            // 数据包发送失败，返回错误
            if (!success) {
                // This point is reached only after every attempt for the packet has failed, and
                // the assignment just above is then discarded along with the returned failure.
                val errorMsg = "数据包发送失败，已重试:$retryCount 次"
                AppLogger.error(
                    "BleChannel",
                    "$logTag $errorMsg taskId:${task.taskId}, 失败位置:[${packetNumber}/${totalPackets}]"
                )
                return kotlin.Result.failure(RuntimeException(errorMsg))
            }
        }

        AppLogger.info(
            "BleChannel",
            "$logTag tx complete, taskId:${task.taskId}, ${BytesFormatter.toHex(task.originData, null)}, packets=$totalPackets"
        )
        // With no packets the loop never runs and the result is an empty array. With three packets
        // it is the third packet's bytes.
        return kotlin.Result.success(lastSuccessfulResponse ?: ByteArray(0))
    }


}
