/*
 * Playback strategy config that holds nullable strategy items and preConnect strings.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class PlayStrategy(
    val strategies: List<PlayStrategyItem>?,
    val preConnect: List<String>?
) : Cloneable {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    val version = "1.0"

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
