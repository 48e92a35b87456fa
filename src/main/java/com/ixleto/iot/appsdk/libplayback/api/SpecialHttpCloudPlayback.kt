/*
 * Same shared playback base, bound instead to SpecialGatewayAPIUtil and the special VideoRecord
 * API.
 */
package com.ixleto.iot.appsdk.libplayback.api

import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.SpecialServerAPI

object SpecialHttpCloudPlayback: BaseHttpCloudPlayback(SpecialGatewayAPIUtil, SpecialServerAPI.VideoRecord) {

}
