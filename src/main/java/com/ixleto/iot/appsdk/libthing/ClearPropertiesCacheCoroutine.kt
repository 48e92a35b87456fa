/*
 * Calls removeCache on the properties cache alone, leaving the thing-info cache untouched.
 */
package com.ixleto.iot.appsdk.libthing

internal suspend fun CloudPanelDevice.Companion.clearPropertiesCache(request: Map<String, String>) {
    mPropertiesCache.removeCache(request)
}
