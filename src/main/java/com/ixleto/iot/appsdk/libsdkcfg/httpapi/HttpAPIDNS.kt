/*
 * Resolves data-center service addresses by calling the data-center gateway and writing the
 * returned domains into IoTServiceHostMgr's shared fields. getDns looks up by country abbreviation
 * while REGION_ID is still negative, and by that region id once one is stored. Each successful
 * reply overwrites REGION_ID, so later calls take the region path. getDNSRetry repeats getDns with
 * growing pauses, and getSpecialDNS does a similar lookup against the special deployment into the
 * SPECIAL_ fields. A special STUN address stored beforehand wins over the regular one when getDns
 * configures the media player.
 */
package com.ixleto.iot.appsdk.libsdkcfg.httpapi

import com.ixleto.iot.appsdk.libapiclient.callback.IoTSuspendResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libsdkcfg.MediaPlayerInit
import com.ixleto.iot.appsdk.libsdkcfg.PlatformEvnEnum
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.model.DnsInfo
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.model.DnsResp

import kotlinx.coroutines.delay

object HttpAPIDNS {

    // DNS解析时候发送的服务名称
    private val serviceNames = listOf<String>("gateway", "stun", "webH5")

    /** 获取数据中心接口对应的域名。（如果是正式环境且开启了拼接AppKey，域名前需要多拼接AppKey） **/
    private fun basicHttpDomain(info: DnsInfo): String {
        val domain = info.domain
        // The environment string is uppercased and matched with valueOf, which throws if no
        // PlatformEvnEnum constant has that name. Only PROD with the AppKey flag set changes the
        // domain: appKey "k" and domain "d" give "k.d".
        return (IoTCfgCenter.platformEnv.uppercase().let { PlatformEvnEnum.valueOf(it) }).run {
            when (this) {
                PlatformEvnEnum.PROD -> {
                    if (IoTCfgCenter.dataCenterDomainWithAK) {
                        "${IoTCfgCenter.appKey}.$domain"
                    } else {
                        domain
                    }
                }
                else -> domain
            }
        }
    }

    private suspend fun getDnsByCountry(info:DnsInfo, country: Country) : IoTSuspendResponse {
        return GatewayAPIUtil.noAuthRequest(
            info.protocol,
            basicHttpDomain(info),
            "/client/datacenter/get",
            mapOf("services" to serviceNames,
                "clientUniqueKey" to IoTCfgCenter.mobileUniqueId,
                "domainAbbreviation" to country.domainAbbreviation),
            DnsResp::class.java,
            5000L,  // 超时时间
        )
    }

    /** 带重试功能的DNS服务 **/
    suspend fun getDNSRetry(dataCenterInfo:DnsInfo, country: Country, maxRetry:Int) : IoTSuspendResponse {
        // Total calls equal maxRetry, and at least one is made. With maxRetry 3: the first call
        // fails and the count becomes 1, then it waits 1s. The second call fails and the count
        // becomes 2, then it waits 2s. The third call runs and the count reaches 3, so the loop
        // stops whatever the result.
        var realCount = 0
        var dnsResponse =  getDns(dataCenterInfo, country)
        do {
            realCount ++
            if (dnsResponse.response != null || realCount >= maxRetry) {
                break
            }
            // 还是失败走下一轮
            delay(realCount * 1000L)
            dnsResponse = getDns(dataCenterInfo, country)
        } while (true)
        return dnsResponse
    }

    /** 使用专区部署的服务器获取DNS **/
    suspend fun getSpecialDNS(dataCenterInfo:DnsInfo, regionId : Int, maxRetry: Int) : IoTSuspendResponse {

        // The domain is used as given, without the AppKey prefix that basicHttpDomain adds.
        // maxRetry is handed to the utility rather than looped here.
        val dnsResponse = SpecialGatewayAPIUtil.noAuthRequest(
            dataCenterInfo.protocol,
            dataCenterInfo.domain,
            "/client/datacenter/getByRegionId",
            mapOf("services" to serviceNames, "regionId" to regionId),
            DnsResp::class.java,
            5000L, // 超时时间
            maxRetry
        )
        // The cast yields null on a failed request or on data of another type. In that case
        // nothing is stored, but the response is still returned.
        val result = dnsResponse.response?.data as? DnsResp
        // Only gateway and stun entries are stored for the special deployment. webH5 entries are
        // ignored.
        result?.let {response ->
            // 存储数据中心
            response.regionId?.let { region ->
                IoTServiceHostMgr.SPECIAL_REGION_ID = region
            }
            // 存储给到实际数据中心的域名地址
            response.addresses.forEach { dnsInfo ->
                when(dnsInfo.name) {
                    "gateway" -> {
                        IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_DOMAIN = dnsInfo.domain
                        IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_PROTOCOL = dnsInfo.protocol
                    }
                    "stun" -> {
                        IoTServiceHostMgr.SPECIAL_SERVICE_STUN = "${dnsInfo.protocol}:${dnsInfo.domain}"
                    }
                    else -> {

                    }
                }
            }

            if ( IoTServiceHostMgr.SPECIAL_SERVICE_STUN.isNotEmpty()) {
                MediaPlayerInit.initStunServer(IoTServiceHostMgr.SPECIAL_SERVICE_STUN)
            }
        }
        return dnsResponse
    }

    /**
     * 获取数据中心的DNS信息：未获取到regionId时按国家/地区的缩写获取，否则按regionId获取.
     */
    suspend fun getDns(dataCenterInfo:DnsInfo, country:Country) : IoTSuspendResponse {

        val regionId = IoTServiceHostMgr.REGION_ID
        // A negative REGION_ID means no region has been resolved yet.
        val realRegionId = if (regionId < 0) {
            // 未获取到regionId ,使用国家简写获取域名和 regionId
            getDnsByCountry(dataCenterInfo, country)
        } else {
            GatewayAPIUtil.noAuthRequest(
                dataCenterInfo.protocol,
                basicHttpDomain(dataCenterInfo),
                "/client/datacenter/getByRegionId",
                mapOf("services" to serviceNames,
                    "regionId" to regionId),
                DnsResp::class.java,
                5000L, // 超时时间
            )
        }

        // A successful reply overwrites the regular host fields, and its regionId replaces
        // REGION_ID for the next lookup.
        val result = realRegionId.response?.data as? DnsResp
        result?.let {response ->
            // 存储数据中心
            response.regionId?.let { region ->
                IoTServiceHostMgr.REGION_ID = region
            }
            // 存储给到实际数据中心的域名地址
            response.addresses.forEach { dnsInfo ->
                when(dnsInfo.name) {
                    "gateway" -> {
                        IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = dnsInfo.domain
                        IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = dnsInfo.protocol
                    }
                    "stun" -> {
                        IoTServiceHostMgr.SERVICE_STUN = "${dnsInfo.protocol}:${dnsInfo.domain}"
                    }
                    "webH5" -> {
                        IoTServiceHostMgr.SERVICE_WEB_H5 = "${dnsInfo.protocol}://${dnsInfo.domain}"
                    }
                }
            }

            // 获取到 stun 路由
            //特殊部署优先使用特殊部署，一般情况就用通用部署
            val serverAddr = if (IoTServiceHostMgr.SPECIAL_SERVICE_STUN.isNotEmpty()) {
                IoTServiceHostMgr.SPECIAL_SERVICE_STUN
            } else if (IoTServiceHostMgr.SERVICE_STUN.isNotEmpty()) {
                IoTServiceHostMgr.SERVICE_STUN
            } else {
                null
            }
            serverAddr?.let { addr ->
                MediaPlayerInit.initStunServer(addr)
            }
        }

        // The raw response is returned even when nothing was parsed, so callers such as
        // getDNSRetry can check response themselves.
        return realRegionId
    }
}
