/*
 * Wraps the list of picture entries returned for a picture request.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class GetPictureRsp(
    val pictureList : List<GetPictureRspItem>
)
