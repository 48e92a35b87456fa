/*
 * Provides the shared gateway request helpers, set up for the COMMON cloud platform.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

object GatewayAPIUtil : BaseGatewayAPIUtil(CloudPlatformTypeEnum.COMMON) {
    override val TAG: String = "GatewayAPIUtil"
}
