/*
 * Asks the shared properties cache for the request with refresh always true.
 */
package com.ixleto.iot.appsdk.libthing

internal suspend fun CloudPanelDevice.propertiesAsync(request: Map<String, Any>) = CloudPanelDevice.mPropertiesCache.request(request, true)
