/*
 * Queue task carrying a BLE write as packets in data plus the whole originData, with retry count,
 * timeout and write mode; its taskId is originData's content hash.
 */
package com.dratanex.bluetooth.ble

import kotlin.time.Duration

class BleHexMsgSendTask(
        val data: List<ByteArray>,
        val originData: ByteArray,
        val maxRetry: Int,
        val overTime: Duration,
        val writeNoResponse: Boolean
) : MsgTask(originData.contentHashCode()) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BleHexMsgSendTask

        // Only originData's contents count, so tasks with equal bytes but different packets or
        // settings are equal.
        return originData.contentEquals(other.originData)
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // super.hashCode() is taskId, itself originData's content hash h, so the result is 31*h +
        // h = 32*h with Int wrap-around, matching equals.
        result = 31 * result + originData.contentHashCode()
        return result
    }

    override fun toString(): String {
        val originDataStr = originData.contentToString()
        val overTimeStr = overTime.toString()
        return "BleHexMsgSendTask(data=$data, originData=$originDataStr, maxRetry=$maxRetry, overTime=$overTimeStr, writeNoResponse=$writeNoResponse)"
    }
}
