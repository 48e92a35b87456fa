/*
 * Groups DnsInfo entries with a timestamp and a nullable region id.
 */
package com.ixleto.iot.appsdk.libsdkcfg.httpapi.model

data class DnsResp(
    var regionId: Int?,
    var timestamp: Long,
    var addresses: List<DnsInfo>
)
