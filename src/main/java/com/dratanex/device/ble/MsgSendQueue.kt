/*
 * Processes queued hex message send tasks by sending each one through the BLE channel the queue
 * was built with.
 */
package com.dratanex.device.ble

import com.dratanex.bluetooth.ble.BleHexMsgSendTask

class MsgSendQueue(
    private val channel: BleChannel,
    queueName: String
) : BleChannel.SendTaskQueue(channel, queueName) {

    override val logTag: String = "msgSendQueue"

    /**
     * On success, returns the original task in place of the channel's value; a failure passes
     * through unchanged.
     */
    override suspend fun process(task: BleHexMsgSendTask): Result<BleHexMsgSendTask> {
        return channel.sendTaskResult(task).map {
            task
        }
    }
}
