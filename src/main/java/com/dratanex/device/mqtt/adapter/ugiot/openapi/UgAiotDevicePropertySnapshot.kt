/*
 * Holds one reported device property, keeping its value both as an object and as JSON text.
 */
package com.dratanex.device.mqtt.adapter.ugiot.openapi

data class UgAiotDevicePropertySnapshot(
    val identifier: String?,
    val value: Any?,
    
    val valueJson: String?,
    
    val time: Long?,
)
