package com.dratanex.device.usb

import kotlinx.coroutines.Deferred

/**
 * 等待 bulkIn 数据的 Deferred 完成并返回其结果
 */
private suspend fun sendAndReceiveDeferred(deferred: Deferred<ByteArray>): ByteArray {
    return deferred.await()
}
