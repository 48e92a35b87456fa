/*
 * Resolves host names for OkHttp. lookup hands the work to lookupAndCache, which fills a Ref
 * holder; if that throws UnknownHostException, lookup returns the host's addresses from the shared
 * dnsCache, or rethrows when there are none. lookupWithCache asks the system resolver and, in
 * IPV4_FIRST mode, sorts the answer with SortComparator kind 0.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient.http

import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import app.sort.SortComparator
import okhttp3.Dns

/**
 * OkHttp DNS: system lookup, ordered by [mode], with the last good answer per host kept in
 * [dnsCache] and used when a later lookup fails.
 */
class DnsSelector(private val mode: Mode) : Dns {

    enum class Mode {
        SYSTEM,
        IPV4_FIRST
    }

    class DnsCacheEntry(val addresses: List<InetAddress>) {
        val time: Long = System.currentTimeMillis()
    }

    companion object {
        /**
         * The companion object holds it, so the cache is shared by every DnsSelector instance.
         */
        val dnsCache = ConcurrentHashMap<String, DnsCacheEntry>()

        /** `app.sort.SortComparator` kind 0: IPv4 addresses before the others. */
        @JvmStatic
        fun compareAddresses(selector: DnsSelector, first: Any?, second: Any?): Int =
            (if (first is Inet4Address) 0 else 1) - (if (second is Inet4Address) 0 else 1)
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val result = Ref.ObjectRef<List<InetAddress>>()
        try {
            lookupAndCache(result, this, hostname)
        } catch (e: UnknownHostException) {
            val cached = dnsCache[hostname]?.addresses
            // A missing or empty cache entry lets the original exception through.
            if (cached.isNullOrEmpty()) throw e
            return cached
        }
        return result.element
    }

    fun lookupWithCache(hostname: String): List<InetAddress> {
        val addresses = Dns.SYSTEM.lookup(hostname)
        return when (mode) {
            Mode.SYSTEM -> addresses
            // sortedWith returns a new sorted list and leaves the system's list as it was.
            Mode.IPV4_FIRST -> addresses.sortedWith(SortComparator(this, 0) as Comparator<InetAddress>)
        }
    }
}
