/*
 * Fetches the TSL using the productKey and sn from this device's thingInfo.
 */
package com.ixleto.iot.appsdk.libthing

internal suspend fun CloudPanelDevice.tslAsync() = CloudPanelDevice.getTsl(thingInfo.productKey, thingInfo.sn)
