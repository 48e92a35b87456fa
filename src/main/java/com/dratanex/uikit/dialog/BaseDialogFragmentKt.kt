/*
 * Passes each flow value through and ends the flow once an ErrorState has been emitted.
 */
package com.dratanex.uikit.dialog

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformWhile

/**
 * 逐个转发状态，收到 ErrorState 并转发后结束流。
 */
internal fun <T> Flow<T>.completeAfterDismiss(): Flow<T> =

    transformWhile { value ->
        emit(value)
        value !is DialogState.ErrorState<*>
    }
