/*
 * Builds the API client for a given cloud platform.
 */
package com.ixleto.iot.appsdk.libapiclient

import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClientImpl
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

class IoTAPIClientFactory {

    /**
     * Creates a new client on every call, with no caching.
     */
    fun getClient(cloudPlatformTypeEnum:CloudPlatformTypeEnum): IoTAPIClientImpl {
        return IoTAPIClientImpl(cloudPlatformTypeEnum)
    }
}
