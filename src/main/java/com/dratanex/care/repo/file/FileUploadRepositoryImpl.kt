/*
 * Uploads a local file to cloud storage in one of two ways, chosen from the server's pre-upload
 * reply. upload first sends the file name, size and MD5 to the common API. It then either sends
 * the whole file to one signed URL, or fetches signed URLs for all parts, uploads the parts in
 * order and asks the server to complete the multipart upload. Every exception thrown on the way
 * ends up in the returned Result through runCatching. Koin creates one instance per repo session
 * scope.
 */
package com.dratanex.care.repo.file

import com.dratanex.care.domain.model.file.FileUploadBiz
import com.dratanex.care.domain.repo.FileUploadRepository
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.network.client.ApiClient
import com.dratanex.network.dto.CompleteMultipartUploadRequest
import com.dratanex.network.dto.FileUploadHeader
import com.dratanex.network.dto.FileUploadPartInfo
import com.dratanex.network.dto.FileUploadPreInfo
import com.dratanex.network.dto.FileUploadPreInfoRequest
import com.dratanex.network.dto.MultipartPartETag
import com.dratanex.network.dto.MultipartUploadSignUrlBatchRequest
import upload.UploadResult
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URLConnection
import java.security.MessageDigest
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

@Scoped
@Scope(RepoSessionScope::class)
class FileUploadRepositoryImpl : FileUploadRepository {
    private companion object {
        /**
         * Part size of 5 MiB, used when the server gives no chunk size or a chunk size that is not
         * positive.
         */
        const val DEFAULT_PART_SIZE = 5L * 1024L * 1024L
    }

    override suspend fun upload(
        filePath: String,
        biz: FileUploadBiz
    ): Result<UploadResult> =
        runCatching {
            val file = File(filePath)
            // require throws IllegalArgumentException, which runCatching turns into a failed
            // Result rather than a crash.
            require(file.exists() && file.isFile) { "Upload file does not exist." }
            val api = ApiClient.getCommonApi()
            // The MD5 is computed by reading the whole file once, before the upload reads it
            // again.
            val preInfo = api.getFileUploadPreInfo(
                FileUploadPreInfoRequest(
                    fileName = file.name,
                    fileSize = file.length(),
                    fileMd5 = file.md5(),
                    bizType = biz.code,
                )
            ).getOrThrow()
            // Single upload wins when either its flag or a non-blank uploadUrl is present, even if
            // the multipart fields are also set.
            if (preInfo.isSingleUpload || preInfo.uploadUrl.isNotBlank()) {
                uploadSingle(file, preInfo)
            } else if (preInfo.isMultipartUpload || preInfo.uploadId.isNotBlank()) {
                uploadMultipart(file, preInfo)
            } else {
                // Neither mode can be derived from the reply, so the upload fails before any bytes
                // are sent.
                throw IOException("Upload url is empty.")
            }
        }

    private suspend fun uploadSingle(
        file: File,
        preInfo: FileUploadPreInfo,
    ): UploadResult {
        val uploadUrl = preInfo.uploadUrl
        if (uploadUrl.isBlank()) throw IOException("Upload url is empty.")
        val response = ApiClient.instance.uploadCloudFile(
            file = file,
            url = uploadUrl,
            mime = guessContentType(file),
            headers = preInfo.headerList.toHeaderMap(),
        )
        if (!response.isSuccessful) {
            throw IOException("Upload file failed: ${response.code}")
        }
        val objectKey = preInfo.fileKey
        // The object key is checked only after the bytes have already been uploaded.
        if (objectKey.isBlank()) throw IllegalArgumentException("Uploaded objectKey is empty.")
        return UploadResult(
            fileKey = objectKey,
            fileAccessAddress = preInfo.fileAccessAddress,
            etag = response.eTag,
        )
    }

    private suspend fun uploadMultipart(
        file: File,
        preInfo: FileUploadPreInfo,
    ): UploadResult {
        val objectKey = preInfo.fileKey
        if (objectKey.isBlank()) throw IllegalArgumentException("Uploaded objectKey is empty.")
        val partSize = resolvePartSize(preInfo)
        val parts = ArrayList<MultipartPartETag>()
        // Ceiling division. A 12 MiB file with 5 MiB parts gives (12 + 5 - 1) / 5 = 3 parts of 5,
        // 5 and 2 MiB. An empty file gives 0 parts, so the loop sends nothing and completion gets
        // an empty list.
        val totalParts = ((file.length() + partSize - 1) / partSize).toInt()
        val partNumbers = (1..totalParts).toList()
        // All signed part URLs are requested in one batch before any data is read.
        val partInfoList = getPartInfoList(preInfo, partNumbers)
        // Keyed by part number; if the server repeats a number, the last entry wins.
        val partInfoMap = partInfoList.associateBy { it.partNumber }
        file.inputStream().use { input ->
            for (partNumber in partNumbers) {
                val partInfo = partInfoMap[partNumber]
                    ?: throw IOException("Missing upload url for part $partNumber.")
                val partUploadUrl = partInfo.uploadUrl
                if (partUploadUrl.isBlank()) {
                    throw IOException("Upload url is empty for part $partNumber.")
                }
                // Parts come from one shared stream, so the loop must visit part numbers in
                // ascending order to send the matching bytes.
                val bytes = readPart(input, partSize)
                val response = ApiClient.instance.uploadCloudBytes(
                    bytes = bytes,
                    url = partUploadUrl,
                    mime = guessContentType(file),
                    headers = partInfo.headerList.toHeaderMap(),
                )
                if (!response.isSuccessful) {
                    throw IOException("Upload part $partNumber failed: ${response.code}")
                }
                // Each part's number and eTag are collected for the completion request.
                parts.add(
                    MultipartPartETag(
                        partNumber,
                        response.eTag
                    )
                )
            }
        }
        val api = ApiClient.getCommonApi()
        api.completeMultipartUpload(
            CompleteMultipartUploadRequest(
                uploadId = preInfo.uploadId,
                partList = parts
            )
        ).getOrThrow()

        return UploadResult(
            fileKey = objectKey,
            fileAccessAddress = preInfo.fileAccessAddress,
            etag = parts.firstOrNull()?.etag.orEmpty(),
        )
    }

    private suspend fun getPartInfoList(
        preInfo: FileUploadPreInfo,
        partNumbers: List<Int>
    ): List<FileUploadPartInfo> {
        val api = ApiClient.getCommonApi()
        val partInfoRequest = MultipartUploadSignUrlBatchRequest(
            uploadId = preInfo.uploadId,
            partNumberList = partNumbers,
        )
        val partInfoList = api.getMultipartUploadSignUrls(partInfoRequest).getOrThrow()
        return partInfoList
    }

    private fun resolvePartSize(preInfo: FileUploadPreInfo): Long {
        // Null or non-positive chunk sizes fall back to the default.
        return preInfo.chunkSize?.takeIf { size ->
            size > 0L
        } ?: DEFAULT_PART_SIZE
    }

    private fun readPart(
        input: FileInputStream,
        size: Long,
    ): ByteArray {
        val buffer = ByteArray(size.toInt())
        val read = input.read(buffer)
        // A negative count means end of stream, so an empty part is returned.
        if (read < 0) return ByteArray(0)
        // A short read is trimmed, so a final 2 MiB read into a 5 MiB buffer yields a 2 MiB array.
        return if (read == buffer.size) buffer else buffer.copyOf(read)
    }

    private fun List<FileUploadHeader>.toHeaderMap(): Map<String, String> {
        // Headers with blank names are dropped; with repeated names the last value wins.
        return filter { it.fieldName.isNotBlank() }.associate { it.fieldName to it.fieldValue }
    }

    private fun guessContentType(file: File): String {
        // The JDK's name-based lookup is tried first, then this extension table in lower case, and
        // application/octet-stream is the fallback.
        return URLConnection.guessContentTypeFromName(file.name)
            ?: when (file.extension.lowercase()) {
                "7z" -> "application/x-7z-compressed"
                "apng" -> "image/apng"
                "gif" -> "image/gif"
                "gz" -> "application/gzip"
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "webp" -> "image/webp"
                "zip" -> "application/zip"
                else -> "application/octet-stream"
            }
    }

    private fun File.md5(): String {
        val digest = MessageDigest.getInstance("MD5")
        inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each digest byte becomes two lowercase hex digits, giving a 32-character string.
        return digest.digest().joinToString("") { byte ->
            "%02x".format(byte)
        }
    }
}
