/*
 * Contract for requests that expose the id of their target device.
 */
package com.ixleto.iot.appsdk.libplayback.model

interface IDeviceDescReq {
    val iotId: String
}
