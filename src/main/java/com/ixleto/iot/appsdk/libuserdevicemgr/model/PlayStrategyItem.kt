/*
 * Strategy entry keyed by type, with optional integer settings and a shallow clone.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class PlayStrategyItem(
    val type: String,
    val preTryTime: Int? = null,
    val timeout: Int? = null,
    val switchTime: Int? = null,
    val retries: Int? = null,
    val rtt: Int? = null,
    var delayTime: Int? = 0
) : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
