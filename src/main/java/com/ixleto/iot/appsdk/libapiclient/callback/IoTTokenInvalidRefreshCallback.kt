/*
 * Functional interface that takes a cloud platform type and a non-null error and returns a
 * Boolean.
 */
package com.ixleto.iot.appsdk.libapiclient.callback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

fun interface IoTTokenInvalidRefreshCallback {
    fun onTokenInvalid(sdkMoe: CloudPlatformTypeEnum, error: IoTSDKError):Boolean
}
