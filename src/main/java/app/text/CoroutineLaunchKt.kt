/*
 * Launches a coroutine in the receiver scope with default start and an exception handler that
 * prints the throwable's stack trace.
 */
package app.text

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.dratanex.common.ext.CompositeExceptionHandler

fun CoroutineScope.launch(block: suspend CoroutineScope.() -> Unit): Job {
    val context: CoroutineContext = EmptyCoroutineContext
    val start = CoroutineStart.DEFAULT
    var handler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
    }
    // Keep a handler already present in the context next to the new one
    val existing = context[CoroutineExceptionHandler]
    if (existing != null) {
        handler = CompositeExceptionHandler(arrayOf(existing, handler))
    }
    // The handler is added to the launch context, which launch combines with the scope's own
    // context.
    return launch(context + handler, start, block)
}
