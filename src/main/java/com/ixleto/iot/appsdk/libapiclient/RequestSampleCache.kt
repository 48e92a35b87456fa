package com.ixleto.iot.appsdk.libapiclient

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.suspendCoroutine

/**
 * A small request cache keyed by [getCacheKey].
 * - An entry younger than [cacheTime] is returned without a request (cacheTime 0: never expires),
 *   unless noCache is asked; even then a result younger than [minRequestInterval] is reused.
 * - CACHE_FIRST: when a request brings nothing, the older entry (even expired) is returned.
 *   CACHE_ONLY: only what the request brought is returned and cached.
 * - Concurrent requests for one key share a single [doRequest]: later callers wait for its result.
 */
abstract class RequestSampleCache<T>(
    private val cacheMode: CacheMode = CacheMode.CACHE_FIRST,
    private val cacheTime: Long = 0L,
    private val minRequestInterval: Long = 0L
) {
    enum class CacheMode {
        CACHE_FIRST,
        CACHE_ONLY
    }

    private class Entry(val value: Any?, val time: Long)

    private val cache = ConcurrentHashMap<Any, Entry>()
    private val inFlight = HashSet<Any>()
    private val emitter = EventEmitter(EventEmitter.EmitInThreadModeEnum.OriginThread)

    val TAG: String
        get() = getNewTag()

    abstract fun getNewTag(): String

    abstract suspend fun getCacheKey(params: Map<*, *>): Any?

    abstract suspend fun doRequest(params: Map<*, *>): T?

    @Suppress("UNCHECKED_CAST")
    fun getCache(key: Any?): T? = key?.let { cache[it]?.value as T? }

    fun updateCache(key: Any?, value: T?) {
        if (key == null) return
        if (value == null) cache.remove(key) else cache[key] = Entry(value, System.currentTimeMillis())
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun request(params: Map<*, *>, noCache: Boolean = false): T? {
        val key = getCacheKey(params) ?: return doRequest(params)
        val entry = cache[key]
        if (entry != null) {
            val age = System.currentTimeMillis() - entry.time
            val fresh = cacheTime <= 0 || age < cacheTime
            if ((!noCache && fresh) || age < minRequestInterval) {
                return entry.value as T?
            }
        }
        val event = key.toString()
        val first = synchronized(inFlight) { inFlight.add(key) }
        if (!first) {
            // Another caller is fetching this key: wait for its result.
            return suspendCoroutine { continuation ->
                val waiting = synchronized(inFlight) {
                    if (inFlight.contains(key)) {
                        emitter.once(event, RequestCallback(this, event, noCache, continuation))
                        true
                    } else false
                }
                if (!waiting) continuation.resumeWith(Result.success(cache[key]?.value))
            } as T?
        }
        var result: T? = null
        try {
            result = RefreshRequest(this, key.toString(), params).let { it(); cache[key]?.value as T? }
                ?: if (cacheMode == CacheMode.CACHE_FIRST) entry?.value as T? else null
        } finally {
            synchronized(inFlight) {
                inFlight.remove(key)
                emitter.emit(event, result)
            }
        }
        return result
    }

    /**
     * The one place a request is made: action "refresh" fetches and stores the result under the
     * key of the params (a null result removes the entry in CACHE_ONLY mode).
     */
    suspend operator fun invoke(action: String, key: String, params: Map<*, *>?) {
        if (action != "refresh") return
        val p = params ?: emptyMap<Any, Any>()
        val value = doRequest(p)
        val cacheKey = getCacheKey(p) ?: key
        if (value != null) {
            updateCache(cacheKey, value)
        } else if (cacheMode == CacheMode.CACHE_ONLY) {
            updateCache(cacheKey, null)
        }
        IoTLogger.d(TAG, "refresh $key -> ${value != null}")
    }
}
