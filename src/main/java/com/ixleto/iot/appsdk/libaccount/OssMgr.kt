/*
 * Fetches download and upload URLs from the gateway through authenticated requests, and uploads
 * content to an upload URL with an HTTP PUT. The Bitmap overload compresses the image to bytes,
 * writes them to a temporary file and hands it to the File overload, deleting the file afterwards.
 * The path overload only wraps the path in a File. Every upload builds its own OkHttpClient and
 * runs the call synchronously, so it blocks the calling thread.
 */
package com.ixleto.iot.appsdk.libaccount

import android.graphics.Bitmap

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libaccount.model.OssGetDownloadUrlReq
import com.ixleto.iot.appsdk.libaccount.model.OssGetUploadUrlReq
import com.ixleto.iot.appsdk.libaccount.model.OssGetUploadUrlRsp
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

object OssMgr {

    suspend fun getDownloadUrl(req: OssGetDownloadUrlReq): String? {
        val result =
            GatewayAPIUtil.authRequest("/client/download/url/get", req, null)

        val data = result.response?.data

        // Yields null when there is no response, no data, or the data is not a JSONObject.
        return (data as? JSONObject)?.getString("url")
    }

    suspend fun getUploadUrl(req: OssGetUploadUrlReq): OssGetUploadUrlRsp? {
        val result =
            GatewayAPIUtil.authRequest(
                "/client/upload/url/get",
                req,
                OssGetUploadUrlRsp::class.java
            )

        // The safe cast gives null when the data is missing or was not parsed into
        // OssGetUploadUrlRsp.
        return result.response?.data as? OssGetUploadUrlRsp
    }


    fun putFile(uploadUrl: String, bitmap: Bitmap, format: Bitmap.CompressFormat): Boolean {
        val baos = ByteArrayOutputStream()

        // Quality 100 keeps lossy formats at full quality; PNG is lossless and ignores it.
        bitmap.compress(format, 100, baos)
        val bytes = baos.toByteArray()

        // The else branch covers every WEBP variant.
        val fileExtension = when (format) {
            Bitmap.CompressFormat.JPEG -> ".jpg"
            Bitmap.CompressFormat.PNG -> ".png"
            else -> ".webp"
        }

        var file: File? = null

        try {
            file = File.createTempFile("img${System.currentTimeMillis()}", fileExtension)
            FileOutputStream(file).use { fos ->
                fos.write(bytes)
                fos.flush()
            }

            // Returning inside try still runs finally, so the temporary file is deleted once the
            // upload returns or throws.
            return putFile(uploadUrl, file)
        } catch (e: IOException) {
            IoTLogger.e("OssMgr", "putFile upload error", e)
        } finally {
            file?.delete()
        }

        return false
    }

    fun putFile(uploadUrl: String, filePath: String): Boolean {
        return putFile(uploadUrl, File(filePath))
    }

    fun putFile(uploadUrl: String, file: File): Boolean {
        IoTLogger.d("OssMgr", "putFile start upload $file ${file.exists()}")
        // A missing file returns false without any network request.
        if (!file.exists()) return false

        val client = OkHttpClient()

        IoTLogger.d("OssMgr", "putFile start upload")

        // The content type is octet-stream whatever the file holds; the body streams the file's
        // bytes.
        val body = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())

        val request = Request.Builder()
            .url(uploadUrl)
            .put(body)
            .build()

        try {
            val response: Response = client.newCall(request).execute()
            IoTLogger.d(
                "OssMgr",
                "putFile response code=${response.code} body=${response.body?.string()}"
            )
            // A non-2xx status returns false, as does an IOException from execute below.
            return response.isSuccessful
        } catch (e: IOException) {
            IoTLogger.e("OssMgr", "putFile upload error", e)
        }

        return false
    }
}
