/*
 * Collects a flow, passing to block only values the comparison judges unlike the previous one.
 */
package com.dratanex.common.ext

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 收集可过滤的flow
 *
 */

suspend fun <T : Any?> Flow<T >.collect(
    areEquivalent : @JvmSuppressWildcards (T,T) ->Boolean = {old, new ->  old == new},
    block : suspend (T )->Unit
) = coroutineScope {
    // The default compares with ==, so input 1,1,2 reaches block as 1,2.
    this@collect.distinctUntilChanged(areEquivalent).collect(block)
}
