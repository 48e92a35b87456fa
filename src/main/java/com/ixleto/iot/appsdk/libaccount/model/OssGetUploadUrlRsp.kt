/*
 * Response data pairing a url with a fileName, both non-null.
 */
package com.ixleto.iot.appsdk.libaccount.model

data class OssGetUploadUrlRsp(
    val url: String,
    val fileName: String
)
