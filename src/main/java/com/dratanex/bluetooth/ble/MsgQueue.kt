/*
 * Runs one coroutine per device that takes tasks from a bounded channel in order, hands each to
 * the subclass's process and logs the outcome with elapsed time. startHandleCycle creates the
 * channel inside the launched block and then calls onStart; enqueue pushes tasks without
 * suspending and reports a full, closed or missing channel as a failure; stopSendLoop cancels the
 * job, closes the channel and calls onCycleStopped. The job and channel fields are the shared
 * state, and enqueue can only succeed between the channel's creation and stopSendLoop.
 */
package com.dratanex.bluetooth.ble

import com.dratanex.common.ext.launchCoroutine
import logging.AppLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive

abstract class MsgQueue<T : MsgTask> (
    protected open val mac: String,
    protected open val bufferOverflow: BufferOverflow,
    dispatcher: CoroutineDispatcher
) {
    companion object {
        /**
         * Channel capacity unless a subclass overrides QUEUE_CAPACITY.
         */
        const val DEFAULT_QUEUE_CAPACITY = 10
    }

    /**
     * 发送任务协程
     */
    @Volatile
    private var job: Job? = null

    /**
     * 发送队列
     */
    @Volatile
    private var channel: Channel<T>? = null

    protected abstract val logTag: String

    @Suppress("PropertyName")
    protected open val QUEUE_CAPACITY: Int
        get() = DEFAULT_QUEUE_CAPACITY

    /**
     * Validation hook run first by enqueue: a failure rejects the task as is; null or a success
     * lets it go to the channel.
     */
    protected open fun beforeEnqueue(task: T): Result<T>? {
        return null
    }

    /**
     * 任务处理协程作用域
     **/
    private val scope = CoroutineScope(dispatcher + SupervisorJob())

    /**
     * 脱敏MAC地址工具方法
     * 例如：AA:BB:CC:DD:EE:FF -> **:**:**:**:EE:FF
     */
    private val maskedMac: String
        get() {
            val maskChar = '*'
            val parts = mac.split(':', '-')

            return when {
                // Splitting on ':' or '-' lets both AA:BB:CC:DD:EE:FF and AA-BB-CC-DD-EE-FF give
                // six parts, each printed as **:**:**:**:EE:FF, colon-separated and upper-cased.
                parts.size == 6 -> {
                    // MAC地址脱敏: **:**:**:**:倒数第二组:倒数第一组
                    "$maskChar$maskChar:$maskChar$maskChar:$maskChar$maskChar:$maskChar$maskChar:${parts[4]}:${parts[5]}".uppercase()
                }
                else -> {
                    // 如果不是标准格式，使用原来的逻辑
                    mac.trim().padStart(mac.length, maskChar)
                }
            }
        }

    protected abstract suspend fun process(task: T): Result<T>

    suspend fun startHandleCycle(): EnqueueResult {
        job = scope.launchCoroutine {
            // Assigned here, inside the launched block, so channel stays null and enqueue fails
            // until this runs; each start replaces the field with a new channel.
            channel = Channel<T>(QUEUE_CAPACITY, bufferOverflow)
            // Local copy so the loop keeps its channel even after stopSendLoop sets the field to
            // null.
            val activeChannel = channel ?: return@launchCoroutine
            AppLogger.d(
                logTag,
                "[$maskedMac] 循环队列已启动: ${this@MsgQueue}"
            )
            // Runs until the channel is closed; tasks are processed one at a time in the order
            // received.
            for (task in activeChannel) {
                // 检查协程是否被取消，如果当前协程被取消，则停止处理
                ensureActive()
                // 记录开始处理任务
                val startTime = System.currentTimeMillis()
                // 通用发送逻辑
                val res = process(task)
                // Wall-clock milliseconds spent in process, e.g. start 1000 and end 1250 logs
                // 250ms.
                val cost = System.currentTimeMillis() - startTime
                res.onSuccess {
                    AppLogger.d(
                        logTag,
                        "[$maskedMac] 任务处理成功 taskId:${task.taskId}, 耗时:${cost}ms"
                    )
                }
                // A failed result is only logged; the loop goes on to the next task.
                res.exceptionOrNull()?.let {
                    AppLogger.e(
                        logTag,
                        "[$maskedMac] 任务处理失败 taskId:${task.taskId}, 耗时:${cost}ms, 错误: ${it.message}",
                        null
                    )
                }
            }
        }
        // The subclass's onStart result is returned, Accepted by default.
        return onStart()
    }

    /**
     * Cancelling the job before closing the channel means tasks still buffered are not processed;
     * ensureActive stops the loop at its next iteration.
     */
    fun stopSendLoop() {
        AppLogger.d(
            logTag,
            "[$maskedMac] 触发停止发送循环: $this"
        )
        /**
         * 取消自身协程
         */
        job?.cancel()
        job = null
        /**
         * 关闭队列
         */
        channel?.close()
        // With the field null, later enqueue calls fail with the uninitialised-channel error, not
        // the closed one, until the loop is started again.
        channel = null
        AppLogger.d(
            logTag,
            "[$maskedMac] 发送循环已停止: $this"
        )
        // Subclass hook, called after both fields are cleared.
        onCycleStopped()
    }

    open protected suspend fun onStart(): EnqueueResult {
        return EnqueueResult.Accepted
    }

    /**
     * 发送循环停止时的回调（stopSendLoop 被调用后触发）
     */
    protected open fun onCycleStopped() {
        // 默认空实现
    }

    fun enqueue(task: T): Result<T> {
        beforeEnqueue(task)?.let {
            if (it.isFailure) return it
        }
        // 入队到发送循环管理器
        return channel?.let {
            // trySend never suspends: with BufferOverflow.SUSPEND a full buffer makes it fail;
            // with DROP_OLDEST or DROP_LATEST it succeeds and a task is discarded.
            val result = it.trySend(task)
            when {
                result.isSuccess -> {
                    AppLogger.d(
                        logTag,
                        "[$maskedMac] $logTag 入队成功 taskId:${task.taskId}"
                    )
                    Result.success(task)
                }

                // Checked before isFailure because a closed result also counts as a failure.
                result.isClosed -> {
                    AppLogger.e(
                        logTag,
                        "[$maskedMac] $logTag 入队失败 taskId:${task.taskId}: 发送队列已关闭",
                        null
                    )
                    Result.failure(Exception("发送队列已关闭"))
                }

                result.isFailure -> {
                    AppLogger.e(
                        logTag,
                        "[$maskedMac] writeLargeData 入队失败 taskId:${task.taskId}: 发送队列已满",
                        null
                    )
                    Result.failure(Exception("发送队列已满"))
                }

                else -> {
                    AppLogger.e(
                        logTag,
                        "[$maskedMac] writeLargeData 入队失败 taskId:${task.taskId}: 未知错误",
                        null
                    )
                    Result.failure(Exception("未知错误"))

                }
            }
        } ?: run {
            // 发送通道未初始化，拒绝执行
            AppLogger.e(
                logTag,
                "[$maskedMac] writeLargeData 入队失败 queue: $this@MsgQueue taskId:${task.taskId}: 发送通道未初始化",
                null
            )
            Result.failure(Exception("发送通道未初始化"))
        }
    }

    /**
     * Result of onStart: Accepted, or Rejected carrying a subclass-defined QueueError.
     */
    sealed class EnqueueResult {
        object Accepted : EnqueueResult()
        class Rejected(val error: QueueError) : EnqueueResult()
    }

    abstract class QueueError {
        abstract val reason: String
    }

}
