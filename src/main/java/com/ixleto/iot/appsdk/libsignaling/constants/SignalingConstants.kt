/*
 * Holds the signaling group name, compression keys and two timeout values used across the module.
 */
package com.ixleto.iot.appsdk.libsignaling.constants

internal object SignalingConstants {
    const val SIGNALING_GROUP = "sig"
    const val SIGNALING_COMPRESS_TYPE_KEY = "compress"
    const val SIGNALING_COMPRESS_DATA_KEY = "compressData"
    const val SIGNALING_TIME_OUT = 20000
    const val SIGNALING_INVOKE_TIME_OUT = 30000
}
