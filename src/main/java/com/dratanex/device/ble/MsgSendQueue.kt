package com.dratanex.device.ble

import com.dratanex.bluetooth.ble.BleHexMsgSendTask
import kotlinx.coroutines.coroutineScope

class MsgSendQueue(
    private val channel: BleChannel,
    queueName: String
) : SendTaskQueue(queueName) {

    override val logTag: String = "msgSendQueue"

    /**
     * A successful send yields the task itself; a failed send passes its failure through
     * unchanged.
     */
    override suspend fun handleTask(task: BleHexMsgSendTask): Result<Any> {
        return coroutineScope { channel.sendTaskResult(task) }.map {
            task
        }
    }
}
