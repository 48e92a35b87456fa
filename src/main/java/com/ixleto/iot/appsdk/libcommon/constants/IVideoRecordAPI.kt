/*
 * Contract exposing the video record query, playback URL, month query and delete paths.
 */
package com.ixleto.iot.appsdk.libcommon.constants

interface IVideoRecordAPI {

    val GET_VOD_PLAY_URL: String
    val MONTH_RECORD_QUERY: String
    val RECORD_DELETE: String
    val RECORD_QUERY: String
}
