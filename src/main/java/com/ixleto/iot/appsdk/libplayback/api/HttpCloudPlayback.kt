/*
 * Binds the shared playback base to GatewayAPIUtil and the standard VideoRecord API.
 */
package com.ixleto.iot.appsdk.libplayback.api

import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTServerAPI

object HttpCloudPlayback: BaseHttpCloudPlayback(GatewayAPIUtil, IoTServerAPI.VideoRecord) {
}
