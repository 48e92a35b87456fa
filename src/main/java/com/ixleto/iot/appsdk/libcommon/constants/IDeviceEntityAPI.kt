/*
 * Contract exposing the device entity get and set endpoint paths as strings.
 */
package com.ixleto.iot.appsdk.libcommon.constants

interface IDeviceEntityAPI {
    val DEVICE_ENTITY_GET: String
    val DEVICE_ENTITY_SET: String
}
