/*
 * Drains a channel iterator into the given list until an element satisfies the predicate or the
 * channel ends, then returns that list.
 */
package com.dratanex.device.util

import kotlinx.coroutines.channels.ChannelIterator

private class DataCollectorCollectUntil2(
    private val dataList: MutableList<Any?>,
    private val predicate: (Any?) -> Boolean
) {
    suspend fun run(iterator: ChannelIterator<Any?>): Result<List<Any?>> {
        while (iterator.hasNext()) {
            val data = iterator.next()
            dataList.add(data)
            // The element is added before the test, so a matching element is the list's last
            // entry.
            if (predicate(data)) break
        }
        return Result.success(dataList)
    }
}
