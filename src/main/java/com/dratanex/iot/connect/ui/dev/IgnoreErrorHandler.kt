package com.dratanex.iot.connect.ui.dev

import kotlin.coroutines.Continuation

// Swallows the error and completes without doing anything
object IgnoreErrorHandler : Function3<Any?, Any?, Any?, Any?> {
    /**
     * The casts only check the argument types; a mismatched argument throws ClassCastException
     * instead of being ignored.
     */
    override fun invoke(error: Any?, value: Any?, continuation: Any?): Any? {
        error as Throwable
        value as Unit
        continuation as Continuation<*>
        return Unit
    }
}
