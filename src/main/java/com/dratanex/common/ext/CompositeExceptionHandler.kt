/*
 * Registers under the CoroutineExceptionHandler key, so it fills a context's single handler slot
 * and passes each exception on to several handlers.
 */
package com.dratanex.common.ext

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** Hands an uncaught exception to each of [handlers], in order. */
class CompositeExceptionHandler(
    private val handlers: Array<CoroutineExceptionHandler>,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * Every handler gets the same context and exception, in array order.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        handlers.forEach { it.handleException(context, exception) }
    }
}
