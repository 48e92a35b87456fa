/*
 * Wraps a key and parameters so that invoking this object later runs the cache's refresh action
 * for that key.
 */
package com.ixleto.iot.appsdk.libapiclient

class RefreshRequest(
    private val cache: RequestSampleCache<*>,
    private val key: String,
    private val params: Map<*, *>?
) {

    suspend operator fun invoke() {
        cache(
            action = "refresh",
            key = key,
            params = params
        )
    }
}
