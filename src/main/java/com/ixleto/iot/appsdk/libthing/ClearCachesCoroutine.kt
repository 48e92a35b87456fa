/*
 * Passes the request to removeCache on both the thing-info and properties caches.
 */
package com.ixleto.iot.appsdk.libthing

internal suspend fun CloudPanelDevice.clearCaches(request: Map<String, String>) {
    CloudPanelDevice.mThingInfoCache.removeCache(request)
    CloudPanelDevice.mPropertiesCache.removeCache(request)
}
