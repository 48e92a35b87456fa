/*
 * Request data for a PTZ preset: a ptz string plus an optional name and bitmap.
 */
package com.ixleto.iot.appsdk.libthing.model

import android.graphics.Bitmap

data class PTZPresetReq(
    var ptz: String,
    var name: String?,
    var bitmap: Bitmap?
){
    /**
     * Each secondary constructor sets the field it omits to null.
     */
    constructor(ptz:String,name:String):this(ptz,name,null)
    constructor(ptz:String,bitmap:Bitmap):this(ptz,null,bitmap)
}
