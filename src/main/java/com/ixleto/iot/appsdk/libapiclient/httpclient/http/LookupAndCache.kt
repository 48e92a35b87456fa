/*
 * Fills result with selector.lookupWithCache(hostname) and stores a non-empty list in
 * DnsSelector.dnsCache under hostname; an empty result leaves the cache unchanged.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient.http

import java.net.InetAddress
import kotlin.jvm.internal.Ref

internal fun lookupAndCache(
    result: Ref.ObjectRef<List<InetAddress>>,
    selector: DnsSelector,
    hostname: String
) {
    result.element = selector.lookupWithCache(hostname)
    if (result.element.isNotEmpty()) {
        val cacheEntry = DnsSelector.DnsCacheEntry(result.element)
        DnsSelector.dnsCache[hostname] = cacheEntry
    }
}
