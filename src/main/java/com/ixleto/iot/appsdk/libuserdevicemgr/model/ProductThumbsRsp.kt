/*
 * Internal response that wraps a non-null string-to-string map of thumbs.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

internal data class ProductThumbsRsp(val thumbs: Map<String, String>)
