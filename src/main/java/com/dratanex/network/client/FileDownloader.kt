/*
 * Streams a remote resource into a local file on the IO dispatcher, using the common API's
 * downloadFile call. The body is copied in 8 KB chunks and percent progress is reported per chunk.
 * Any exception, including a non-2xx status or an empty body, is returned as Result.failure
 * instead of being thrown.
 */
package com.dratanex.network.client

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

class FileDownloader {

    /**
     * 下载文件
     * @param url 下载链接
     * @param outputFile 目标文件
     * @param onProgress 下载进度回调 (0-100)
     */
    suspend fun download(
        url: String,
        outputFile: File,
        onProgress: (progress: Int) -> Unit
    ): Result<File> {
        return withContext(Dispatchers.IO) {
            try {
                val response: Response<ResponseBody> = ApiClient.commonApi.downloadFile(url)
                // Non-2xx responses are turned into an IOException, which the catch below wraps in
                // Result.failure.
                if (!response.isSuccessful) throw IOException("Server error: ${response.code()}")

                val body = response.body() ?: throw IOException("Empty response body")
                // OkHttp reports -1 when the length is unknown; in that case no progress is
                // reported at all.
                val contentLength = body.contentLength()

                val input: InputStream = body.byteStream()
                val output = FileOutputStream(outputFile)

                input.use { output.use {
                    val buffer = ByteArray(8192)
                    var totalRead: Long = 0
                    var read: Int
                    while (input.read(buffer).also { read = it } != -1) {
                        output.write(buffer, 0, read)
                        totalRead += read
                        if (contentLength > 0) {
                            // The callback runs on the IO thread and may repeat a value. For
                            // example, 4096 of 8192 bytes gives (4096*100)/8192 = 50.
                            val progress = ((totalRead * 100) / contentLength).toInt()
                            onProgress(progress)
                        }
                    }
                } }

                Result.success(outputFile)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
}
