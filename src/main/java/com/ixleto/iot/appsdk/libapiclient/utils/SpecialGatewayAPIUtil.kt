/*
 * Specializes BaseGatewayAPIUtil for the SPECIAL cloud platform type and gives it its own log tag.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

object SpecialGatewayAPIUtil : BaseGatewayAPIUtil(CloudPlatformTypeEnum.SPECIAL) {
    override val TAG: String = "SpecialGatewayAPIUtil"
}
