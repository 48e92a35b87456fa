/*
 * One stored PTZ preset: a required ptz string, with optional name and picture id.
 */
package com.ixleto.iot.appsdk.libthing.model

data class PTZPresetConfigItem(
    val ptz: String,
    val name: String?,
    val picId:String?,
)
