/*
 * Producers emit into sharedFlow and collectors use readonlyFlow, which is a read-only view of
 * that same flow.
 */
package com.dratanex.uikit.dialog

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class SharedFlowViewModel<D> : ViewModel() {

    // SharedFlow，用于发送和接收数据
    val sharedFlow = MutableSharedFlow<D>(
        replay = 1,          // 每次订阅者重新订阅时，都会收到之前发出的最后 1 个值
        extraBufferCapacity = 10  // 如果信号发送过多，缓冲区可以存储额外的 10 个值
    )

    val readonlyFlow = sharedFlow.asSharedFlow()
}
