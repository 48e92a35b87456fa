/*
 * Kinds of upload for which a URL is requested, each sent as its integer type.
 */
package com.ixleto.iot.appsdk.libaccount.enums

enum class OssGetUploadUrlType(val type: Int) {
    HEAD_IMAGE(1),
    PTZ_PRESET(2)
}
