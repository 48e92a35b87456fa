/*
 * Starts coroutines whose context carries a handler that prints uncaught exceptions' stack traces,
 * merged with any handler the context already holds; launchInViewModel goes through
 * launchCoroutine on the provider's scope.
 */
package com.dratanex.common.ext

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import contract.ScopeProvider

/**
 * kotlin 协程异步函数
 * @param block 异步协程body
 *
 */

fun CoroutineScope.asyncCoroutine(
    block : suspend CoroutineScope.()->Any?
): Deferred<Any?> {
    val context : CoroutineContext = EmptyCoroutineContext
    var handler : CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
    // 已有异常处理器时 与新的处理器合并
    val existing = context[CoroutineExceptionHandler]
    if (existing != null) {
        handler = CompositeExceptionHandler(arrayOf(existing, handler))
    }
    return async(context + handler, CoroutineStart.DEFAULT, block)
}


fun ScopeProvider.launchInViewModel(
    block : suspend CoroutineScope.()->Unit
){
    // Only block is passed, so the empty context and DEFAULT start apply.
    scope.launchCoroutine(
        block = block
    )
}

fun CoroutineScope.launchCoroutine(
    coroutineContext : CoroutineContext = EmptyCoroutineContext,
    start : CoroutineStart = CoroutineStart.DEFAULT,
    block : suspend CoroutineScope.()->Unit
): Job {
    var handler : CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
    // 已有异常处理器时 与新的处理器合并
    val existing = coroutineContext[CoroutineExceptionHandler]
    // A handler the caller passed in coroutineContext is wrapped with the printing one rather than
    // dropped, because in a context sum the later element with the same key wins.
    if (existing != null) {
        handler = CompositeExceptionHandler(arrayOf(existing, handler))
    }
    return launch(coroutineContext + handler, start, block)
}
