/*
 * Holds a product key and device name as an immutable value pair.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingTSLProfile(val productKey:String,val deviceName:String)
