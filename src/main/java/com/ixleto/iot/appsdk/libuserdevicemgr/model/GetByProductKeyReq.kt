/*
 * Wraps one non-null product key as a request value.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetByProductKeyReq(
    val productKey: String
)
