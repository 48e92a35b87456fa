/*
 * Response carrying only the owner account string of a shared device.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetSharedDeviceOwnerInfoRsp(
    val ownerAccount: String
)
