/*
 * Holds one process-wide HTTPDNS service and turns its asynchronous lookups into a flat list of
 * address strings. init must run before getIpsByHostAsync can return anything; until then the
 * service is null and every lookup returns an empty list.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient

import android.content.Context

import com.alibaba.sdk.android.httpdns.HttpDns
import com.alibaba.sdk.android.httpdns.HttpDnsService
import com.alibaba.sdk.android.httpdns.InitConfig
import com.alibaba.sdk.android.httpdns.RequestIpType

object AliHttpDnsDelegate {
    @JvmField
    var httpDnsService: HttpDnsService? = null

    @JvmStatic
    fun getIpsByHostAsync(hostname: String): List<String> {
        var allList = mutableListOf<String>()
        // A lookup adds the IPv4 addresses first and then the IPv6 ones. A null service or a null
        // result leaves the list empty.
        httpDnsService?.getIpsByHostAsync(hostname, RequestIpType.both)?.let {
            //RequestIpType.both：表示同时请求解析IPv4地址和IPv6地址。
            allList.addAll(it.ips.asList())
            allList.addAll(it.ipv6s.asList())
        }
        return allList
    }

    fun init(context: Context?,
             accountId: String?,
             secretKey: String?,
             preResolveHosts: ArrayList<String>?) {
        val config = InitConfig.Builder()
            .setEnableHttps(true)
            .setEnableCacheIp(true)
            .buildFor(accountId)

        httpDnsService = HttpDns.getService(context, accountId, secretKey)
        httpDnsService!!.setLogEnabled(false)
        //开启预解析
        httpDnsService!!.setPreResolveAfterNetworkChanged(true)
        //设置预解析域名
        if(!preResolveHosts.isNullOrEmpty()) {
            httpDnsService!!.setPreResolveHosts(preResolveHosts)
        }
    }
}
