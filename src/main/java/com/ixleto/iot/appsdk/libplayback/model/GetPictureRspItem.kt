/*
 * Pairs a picture id with the URL returned for it.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class GetPictureRspItem(
    val pictureUrl : String,
    val pictureId : String
) {
}
