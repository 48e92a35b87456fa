/*
 * A PTZ preset returned by a query, with optional picture id and URL.
 */
package com.ixleto.iot.appsdk.libthing.model

data class PTZPresetRspItem(
    val ptz: String,
    var name: String?,
    val picId:String?,
    val picUrl:String?
){
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var isSelected = false
}
