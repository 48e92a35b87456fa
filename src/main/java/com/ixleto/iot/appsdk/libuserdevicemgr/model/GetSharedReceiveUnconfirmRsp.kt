/*
 * Response with a single flag, hasRecord, for unconfirmed received shares.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetSharedReceiveUnconfirmRsp(
    val hasRecord: Boolean
)
