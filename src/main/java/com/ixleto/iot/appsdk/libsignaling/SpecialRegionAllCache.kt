/*
 * Asks for all regions through SpecialGatewayAPIUtil instead of the plain gateway. The cache mode,
 * the key and the other behaviour all come from RegionAllCache; this class changes only the log
 * tag and the request.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.RegionAllRsp

class SpecialRegionAllCache: RegionAllCache() {
    private val cacheTag = "SpecialRegionAllCache"
    override fun getNewTag(): String = cacheTag

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {
        val res = SpecialGatewayAPIUtil.authRequest(
            "/client/region/all", params,
            RegionAllRsp::class.java
        )
        return res.response
    }
}
