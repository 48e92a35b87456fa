package com.dratanex.common.ext

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * 副作用 不论onResume 还是onStop 只要有新的值 就马上接收到
 * @param block 处理订阅到的消息
 *
 */

suspend fun <T : Any?> Flow<T >.collectEffect( block : suspend (T )->Unit) = coroutineScope {
    // Every value reaches block, repeats included; returns only when the flow completes.
    this@collectEffect.collect(block)
}
