// Stand-in for Aliyun's HTTPDNS SDK (com.alibaba.sdk.android.httpdns, served by no registry this
// build reaches), with only what AliHttpDnsDelegate calls: the service answers a host's IPv4 and
// IPv6 addresses through the system resolver, which stands in for the HTTP DNS server.
package com.alibaba.sdk.android.httpdns

import android.content.Context
import java.net.Inet4Address
import java.net.InetAddress

enum class RequestIpType { v4, v6, both }

class HttpDnsResult(val ips: Array<String>, val ipv6s: Array<String>)

class InitConfig private constructor(val accountId: String?, val enableHttps: Boolean, val enableCacheIp: Boolean) {
    class Builder {
        private var enableHttps = false
        private var enableCacheIp = false
        fun setEnableHttps(enable: Boolean) = apply { enableHttps = enable }
        fun setEnableCacheIp(enable: Boolean) = apply { enableCacheIp = enable }
        fun buildFor(accountId: String?) = InitConfig(accountId, enableHttps, enableCacheIp)
    }
}

class HttpDnsService internal constructor() {
    private var preResolveHosts: List<String> = emptyList()

    fun setLogEnabled(enabled: Boolean) {}

    fun setPreResolveAfterNetworkChanged(enabled: Boolean) {}

    fun setPreResolveHosts(hosts: ArrayList<String>) {
        preResolveHosts = ArrayList(hosts)
    }

    fun getIpsByHostAsync(host: String, type: RequestIpType): HttpDnsResult {
        val all = runCatching { InetAddress.getAllByName(host).toList() }.getOrDefault(emptyList())
        val (v4, v6) = all.partition { it is Inet4Address }
        return HttpDnsResult(
            if (type == RequestIpType.v6) emptyArray() else v4.map { it.hostAddress!! }.toTypedArray(),
            if (type == RequestIpType.v4) emptyArray() else v6.map { it.hostAddress!! }.toTypedArray(),
        )
    }
}

object HttpDns {
    private val services = HashMap<String?, HttpDnsService>()

    @JvmStatic
    fun getService(context: Context?, accountId: String?, secretKey: String?): HttpDnsService =
        synchronized(services) { services.getOrPut(accountId) { HttpDnsService() } }
}
