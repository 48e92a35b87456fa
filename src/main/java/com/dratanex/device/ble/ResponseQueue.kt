/*
 * Receives BLE notifications, rebuilds them into complete packets and passes each packet on
 * through the channel's responseFlow. onStart registers a NotifyCallback with the channel's HAL
 * adapter and waits for registration to succeed or fail. While registered, the callback
 * reassembles notification chunks with the packet manager and enqueues each finished packet.
 * process then emits every dequeued packet. onCycleStopped tears the notification down again.
 */
package com.dratanex.device.ble

import com.jmesh.blebase.exception.BleException
import com.dratanex.bluetooth.ble.ByteArrayKey
import com.dratanex.bluetooth.ble.MsgQueue
import com.dratanex.bluetooth.ble.MsgQueue.EnqueueResult
import com.dratanex.care.domain.channel.ble.BleProtocolConnection.Variant
import com.dratanex.device.ble.BleChannel.ChannelError.Empty
import com.dratanex.device.ble.BleChannel.ChannelError.Failure
import logging.AppLogger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.withTimeout
import formatting.BytesFormatter
import kotlin.time.Duration.Companion.seconds

/**
 * 响应队列：负责 notify 接收 & 包重组，并转交下游
 */
class ResponseQueue(
    private val channel: BleChannel,
    name: String,
    dispatcher: CoroutineDispatcher
) : MsgQueue<ByteArrayKey>(name, BufferOverflow.DROP_LATEST, dispatcher) {

    /**
     * Fixed value used as the log tag, whatever name the constructor receives.
     */
    val queueName: String = "responseQueue"

    override val logTag: String
        get() = queueName

    /**
     * Passes the packet bytes on unchanged and reports the same task as success.
     */
    override suspend fun process(task: ByteArrayKey): Result<ByteArrayKey> {
        AppLogger.d(queueName, "[${channel.logTag}] rx handleTask, ${BytesFormatter.toHex(task.bytes, null)}")
        // 将完整的数据包通过函数处理器发出
        channel.responseFlow.emit(task.bytes)
        return Result.success(task)
    }

    override suspend fun onStart(): EnqueueResult {
        // Links the callback to this suspending method. Whichever of onNotifySuccess or onFailure
        // calls complete first sets the result, and later calls have no effect.
        val deferred = CompletableDeferred<EnqueueResult>()

        // 注册监听notify
        val activeChannel = channel.deviceRef() ?: return EnqueueResult.Rejected(Empty)
        val callback = object : NotifyCallback() {
            override fun onCharacteristicChanged(data: ByteArray) {
                data?.let { bytes ->
                    // 尝试重组数据包
                    val assembledData = channel.btPacketManager.assemblePacket(bytes)
                    assembledData?.let {
                        AppLogger.d(
                            queueName,
                            "[${channel.logTag}] rx assembled, ${BytesFormatter.toHex(it, null)}, preview=${BytesFormatter.preview(it, null)}"
                        )
                        // Hands the packet to the queue, which later delivers it to process.
                        enqueue(ByteArrayKey(it))
                    }
                }
            }

            override fun onFailure(exception: BleException) {
                AppLogger.e(
                    queueName,
                    "[${channel.logTag}] notify: onNotifyFailure - ${exception.description}",
                    null
                )
                // A failed registration is reported as Failure, carrying the exception text.
                deferred.complete(
                    EnqueueResult.Rejected(
                        Failure("Notify regist fail: $exception")
                    )
                )
            }

            override fun onNotifySuccess() {
                AppLogger.d(queueName, "[${channel.logTag}] notify: onNotifySuccess")
                deferred.complete(EnqueueResult.Accepted)
            }
        }
        channel.bleHalAdapter.enableNotify(
            activeChannel,
            channel.config.firmwareVersion,
            channel.config.macAddress,
            callback
        )

        // 等 onNotifySuccess 或超时
        return try {
            // If neither callback fires within 2 seconds, the timeout exception falls through to
            // the catch below.
            withTimeout(2.seconds) { deferred.await() }
        } catch (e: TimeoutCancellationException) {
            // Reads the device reference again, because it may have gone away during the wait.
            // Notify is disabled only if the device is still present.
            val activeChannelTimeout = channel.deviceRef()
            activeChannelTimeout?.let { ch ->
                channel.bleHalAdapter.disableNotify(
                    ch,
                    channel.config.firmwareVersion,
                    channel.config.macAddress
                )
            }
            // A timeout is reported as Empty, not as Failure.
            EnqueueResult.Rejected(Empty)
        }
    }

    /**
     * Does nothing when no device reference remains.
     */
    override fun onCycleStopped() {
        // 队列被停止
        val activeChannel = channel.deviceRef()
        activeChannel?.let { ch ->
            when (channel.config.connectionState) {
                // The Default variant disables notify by MAC address. Every other variant
                // unregisters by device name.
                Variant.Default ->
                    channel.bleHalAdapter.disableNotify(
                        ch,
                        channel.config.firmwareVersion,
                        channel.config.macAddress
                    )
                else ->
                    channel.bleHalAdapter.unregisterNotify(
                        ch,
                        channel.config.firmwareVersion,
                        channel.config.deviceName
                    )
            }
        }
    }

}
