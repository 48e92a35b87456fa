/*
 * Links an event emitter callback to a suspended coroutine: when the event fires, its first
 * argument is logged and resumes the waiting continuation.
 */
package com.ixleto.iot.appsdk.libapiclient

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RequestCallback(
    private val cache: RequestSampleCache<*>,
    private val event: String,
    private val noCache: Boolean,
    private val continuation: Continuation<Any?>
) : EventEmitter.EventCallback {
    override fun onEvent(vararg args: Any?) {
        // An event with no arguments resumes with null, and any arguments after the first are
        // ignored.
        val response = if (args.isEmpty()) null else args[0]
        IoTLogger.d(
            cache.TAG,
            "$event event emit noCache=${noCache} $response"
        )

        continuation.resume(response)
    }
}
