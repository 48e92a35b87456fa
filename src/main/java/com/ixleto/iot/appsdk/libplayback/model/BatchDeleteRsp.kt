/*
 * Holds the count of a batch delete; nullable, but defaults to zero.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class BatchDeleteRsp(
    val count: Int? = 0
)
