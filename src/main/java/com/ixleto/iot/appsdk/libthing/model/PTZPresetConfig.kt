/*
 * Holds a nullable list of stored PTZ preset items.
 */
package com.ixleto.iot.appsdk.libthing.model

data class PTZPresetConfig(
    val arr: List<PTZPresetConfigItem>?
)
