package com.jmesh.blebase.bluetooth.broadcast

/** The status flags a charger advertises next to its MAC. */
data class BroadcastFlags(
    val mac: String,
    val isBinding: Boolean,
    val isPlugged: Boolean,
    val deviceStatus: UgBroadcastData.DeviceStatus,
    val hasUserData: Boolean,
)
