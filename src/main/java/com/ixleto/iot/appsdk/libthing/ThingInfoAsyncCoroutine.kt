/*
 * Looks up thing info through the shared cache without passing a refresh flag.
 */
package com.ixleto.iot.appsdk.libthing

internal suspend fun CloudPanelDevice.thingInfoAsync(request: Map<String, Any>) = CloudPanelDevice.mThingInfoCache.request(request)
