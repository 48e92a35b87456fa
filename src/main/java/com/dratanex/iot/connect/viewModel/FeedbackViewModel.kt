/*
 * Turns a picked image URI into a cached feedback image, uploads cached images by id, and uploads
 * an archive of app logs. Image preparation checks the MIME type, reads the bytes, enforces a size
 * limit, decodes the image and corrects its EXIF rotation. It then re-encodes the image as JPEG if
 * it is large, writes it into the cache directory, registers it in cache.entries, and returns an
 * id with a base64 preview. Uploading looks up those ids in the same cache, so an id is usable
 * only after preparation succeeded and before deleteFeedbackImage removes it. Every entry point
 * reports through a callback using sealed result types, and exceptions are mapped to failure
 * reasons by type.
 */
package com.dratanex.iot.connect.viewModel

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.model.file.FileUploadBiz
import com.dratanex.care.domain.repo.FileUploadRepository
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseViewModel
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.user.feedback.FeedbackImageCache
import com.dratanex.log.archive.LogArchiver
import logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.annotation.KoinViewModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.max

/**
 * 意见反馈 ViewModel — 统一处理图片准备（读取+压缩+缓存）与上传逻辑。
 *
 * @param savedStateHandle Koin 注入
 */
@KoinViewModel
class FeedbackViewModel(savedStateHandle: SavedStateHandle) : BaseViewModel(savedStateHandle) {

    // ---- 图片处理入口 ----

    /**
     * 准备单张反馈图：读取原始字节、解码、EXIF 方向修正、按阈值条件压缩、预览 JPEG 生成、缓存到持久目录。
     * 耗时操作在 launchCoroutine + IO 协程中执行，不阻塞主线程。
     *
     * @param context Android context（用于 ContentResolver / getString）
     * @param uri 图片 URI
     * @param cache 反馈图片缓存（持久目录 + 内存索引）
     * @param allowedMimeTypes 允许的 MIME 类型集合（如 setOf("image/jpeg", "image/png")）
     * @param maxSizeBytes 单张图片原始大小上限（字节）
     * @param compressThresholdBytes 压缩阈值（字节），原始大小未超过此值时不压缩
     * @param previewMaxEdge 预览图最大边缩放目标（px）
     * @param onResult 结果回调
     */
    fun prepareFeedbackImage(
        context: Context,
        uri: Uri,
        cache: FeedbackImageCache,
        allowedMimeTypes: Set<String>,
        maxSizeBytes: Long,
        compressThresholdBytes: Long = DEFAULT_COMPRESS_THRESHOLD_BYTES,
        previewMaxEdge: Int = DEFAULT_PREVIEW_MAX_EDGE,
        onResult: (PrepareResult) -> Unit
    ) {
        // The heavy work runs inside withContext(Dispatchers.IO), and onResult is invoked only
        // after that block returns, outside the IO context.
        viewModelScope.launchCoroutine(
            block = {
                runCatching {
                    // runCatching turns any exception thrown during preparation, such as a failed
                    // file write, into PrepareResult.Failure; validation problems come back as
                    // Rejected instead.
                    withContext(Dispatchers.IO) {
                        prepareSingleImage(
                            resolver = context.contentResolver,
                            uri = uri,
                            cache = cache,
                            allowedMimeTypes = allowedMimeTypes,
                            maxSizeBytes = maxSizeBytes,
                            compressThresholdBytes = compressThresholdBytes,
                            previewMaxEdge = previewMaxEdge
                        )
                    }
                }.onSuccess { res -> onResult(res) }
                .onFailure { e ->
                    AppLogger.e(TAG, "prepareFeedbackImage error", e)
                    // The failure text is the exception message, and falls back to a string
                    // resource only when the message is null.
                    onResult(PrepareResult.Failure(e.message ?: context.getString(R.string.str110000000000354)))
                }
            }
        )
    }

    /** 从缓存删除指定图片并删除对应文件，返回该图片此前是否存在。 */
    fun deleteFeedbackImage(cache: FeedbackImageCache, imageId: String): Boolean {
        // Presence is recorded before removal, so a second delete of the same id returns false. A
        // failed file delete is swallowed and still returns true.
        val had = cache.entries.containsKey(imageId)
        cache.entries.remove(imageId)?.let {
            runCatching { it.file.delete() }
        }
        return had
    }

    /**
     * 上传所有已选图片，返回 fileObjectKeys 列表（顺序对齐 imageIds）。
     *
     * @param cache 反馈图片缓存
     * @param imageIds 要上传的 imageId 列表
     * @param onResult 结果回调
     */
    fun uploadFeedbackImages(
        cache: FeedbackImageCache,
        imageIds: List<String>,
        onResult: (UploadResult) -> Unit
    ) {
        // Images are uploaded one after another in imageIds order, so each returned key lines up
        // by index with its id.
        viewModelScope.launchCoroutine(
            block = {
                AppLogger.d(TAG, "upload: start ids=${imageIds}")
                if (imageIds.isEmpty()) {
                    // An empty selection succeeds immediately with no keys and never touches the
                    // session scope.
                    AppLogger.d(TAG, "upload: empty list, return Success")
                    onResult(UploadResult.Success(emptyList()))
                    return@launchCoroutine
                }

                // 从会话 scope 获取上传仓库
                val repo = try {
                    // The repository is resolved on every call; a null scope makes checkNotNull
                    // throw, which is reported as TempExpired with an empty message.
                    checkNotNull(SessionScopeProvider.scope?.get<FileUploadRepository>()) {
                        "Session scope not initialized. Call onLogin first."
                    }
                } catch (e: Exception) {
                    AppLogger.e(TAG, "upload: no session scope", e)
                    onResult(UploadResult.Failure(UploadImageFailureReason.TempExpired, ""))
                    return@launchCoroutine
                }

                val urls = mutableListOf<String>()
                var firstError: Throwable? = null
                var failedImageId = ""

                for (imageId in imageIds) {
                    // Updated before each attempt so the failure log names the image whose upload
                    // broke the loop.
                    failedImageId = imageId
                    val entry = cache.entries[imageId]
                    // A missing entry, for example after deleteFeedbackImage, aborts the whole
                    // batch and discards keys already uploaded in this call.
                    if (entry == null) {
                        AppLogger.w(TAG, "upload: cache miss imageId=${imageId}")
                        onResult(UploadResult.Failure(UploadImageFailureReason.TempExpired, ""))
                        return@launchCoroutine
                    }
                    AppLogger.d(TAG, "upload: → cloud imageId=${imageId} file=${entry.file.name}")
                    // The file path of the stored copy is uploaded, not the original URI, so this
                    // depends on the file written during preparation still existing.
                    repo.upload(entry.file.absolutePath, FileUploadBiz.FeedbackImage)
                        .onSuccess { r ->
                            urls.add(r.fileKey)
                            AppLogger.d(TAG, "upload: ok imageId=${imageId} objectKey=${r.fileKey}")
                        }
                        .onFailure {
                            // Only the first failure is kept; the break below stops further
                            // uploads, and no partial key list is returned.
                            firstError = it
                        }
                    if (firstError != null) break
                }

                val errorSnapshot = firstError
                if (errorSnapshot == null) {
                    AppLogger.d(TAG, "upload: all done count=${urls.size}")
                    onResult(UploadResult.Success(urls.toList()))
                } else {
                    // For example, an IOException from the repository becomes Network and a
                    // RuntimeException becomes Upload.
                    val reason = classifyImageUploadFailure(errorSnapshot)
                    AppLogger.e(TAG, "upload: fail imageId=${failedImageId} reason=${reason} msg=${errorSnapshot.message}", errorSnapshot)
                    onResult(UploadResult.Failure(reason, errorSnapshot.message ?: ""))
                }
            }
        )
    }

    /**
     * 上传日志文件到云端。
     *
     * @param context Android context（用于打包日志文件）
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param onResult 结果回调
     */
    fun uploadLog(
        context: Context,
        startTime: Long? = null,
        endTime: Long? = null,
        onResult: (LogUploadResult) -> Unit
    ) {
        // Collection and archiving errors map to Fetch. A missing session maps to
        // PermissionResource. Upload errors are classified by exception type.
        viewModelScope.launchCoroutine(
            block = {
                val zipped = try {
                    // A null start means from epoch zero and a null end means the current time, so
                    // both nulls select every available log file.
                    val logFiles = AppLogger.collectLogFiles(startTime ?: 0L, endTime ?: System.currentTimeMillis())
                    AppLogger.d(TAG, "uploadLog: files=${logFiles.size} start=${startTime} end=${endTime}")
                    // No matching logs counts as success with an empty key, and no archive is
                    // created.
                    if (logFiles.isEmpty()) {
                        onResult(LogUploadResult.Success(""))
                        return@launchCoroutine
                    }
                    // Exceptions here and a null return below are both reported as Fetch.
                    LogArchiver.archive(context, logFiles)
                } catch (e: Exception) {
                    AppLogger.e(TAG, "uploadLog: collect/archive error", e)
                    onResult(LogUploadResult.Failure(LogFailureReason.Fetch, ""))
                    return@launchCoroutine
                }

                if (zipped == null) {
                    onResult(LogUploadResult.Failure(LogFailureReason.Fetch, ""))
                    return@launchCoroutine
                }

                val repo = try {
                    checkNotNull(SessionScopeProvider.scope?.get<FileUploadRepository>()) {
                        "Session scope not initialized. Call onLogin first."
                    }
                } catch (e: Exception) {
                    // The archive has already been created at this point, so it is removed before
                    // returning.
                    LogArchiver.cleanupTempFile(zipped)
                    AppLogger.e(TAG, "uploadLog: no session scope", e)
                    onResult(LogUploadResult.Failure(LogFailureReason.PermissionResource, ""))
                    return@launchCoroutine
                }
                try {
                    // Each outcome after archiving deletes the temporary archive before calling
                    // onResult.
                    repo.upload(zipped.absolutePath, FileUploadBiz.AppLog)
                        .onSuccess { result ->
                            LogArchiver.cleanupTempFile(zipped)
                            onResult(LogUploadResult.Success(result.fileKey))
                        }.onFailure { e ->
                            LogArchiver.cleanupTempFile(zipped)
                            val reason = classifyLogFailure(e)
                            AppLogger.e(TAG, "uploadLog: upload failed reason=${reason}", e)
                            onResult(LogUploadResult.Failure(reason, ""))
                        }
                } catch (e: Exception) {
                    LogArchiver.cleanupTempFile(zipped)
                    val reason = classifyLogFailure(e)
                    AppLogger.e(TAG, "uploadLog: unexpected error reason=${reason}", e)
                    // Only this exception path passes the error message through; the onFailure
                    // path above passes an empty string.
                    onResult(LogUploadResult.Failure(reason, e.message ?: ""))
                }
            }
        )
    }

    // ---- 私有实现 ----

    private fun prepareSingleImage(
        resolver: ContentResolver,
        uri: Uri,
        cache: FeedbackImageCache,
        allowedMimeTypes: Set<String>,
        maxSizeBytes: Long,
        compressThresholdBytes: Long,
        previewMaxEdge: Int
    ): PrepareResult {
        // Only the URI scheme is logged; the rest of the URI is masked.
        AppLogger.d(TAG, "prepare: start uri=${uri.scheme}:***, maxSize=${toReadable(maxSizeBytes)}")

        // The resolver's type takes priority, and the extension guess is used only when it yields
        // nothing.
        var mimeType = resolver.getType(uri).orEmpty()
        // mime 为空时通过文件扩展名兜底
        if (mimeType.isBlank()) {
            // Only jpg, jpeg and png extensions produce a type; any other extension yields no MIME
            // type.
            mimeType = guessMimeFromPath(uri.toString())
        }

        // The format check runs before any bytes are read, so unsupported files are never loaded.
        if (mimeType !in allowedMimeTypes) {
            AppLogger.w(TAG, "prepare: reject UnsupportedFormat mime=${mimeType} allow=${allowedMimeTypes}")
            return PrepareResult.Rejected(ImageRejectReason.UnsupportedFormat)
        }

        // The whole stream is read into memory before the size check. A null stream and a read
        // exception both end as DecodeFailure.
        val rawBytes = try {
            resolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            AppLogger.e(TAG, "prepare: read uri failed ${e.message}")
            null
        } ?: run {
            AppLogger.w(TAG, "prepare: reject DecodeFailure (read=null)")
            return PrepareResult.Rejected(ImageRejectReason.DecodeFailure)
        }

        AppLogger.d(TAG, "prepare: rawSize=${toReadable(rawBytes.size.toLong())} mime=${mimeType}")

        // The limit applies to the original bytes. The log prints whole megabytes, so a 5 MB limit
        // with a 6.3 MB file logs "> 5MB".
        if (rawBytes.size > maxSizeBytes) {
            AppLogger.w(TAG, "prepare: reject OversizeFile raw=${toReadable(rawBytes.size.toLong())} > ${maxSizeBytes / 1024 / 1024}MB")
            return PrepareResult.Rejected(ImageRejectReason.OversizeFile)
        }

        // 解码原图（EXIF 修正后用于压缩与预览 base64 生成）
        val decoded = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size)
            ?: run {
                AppLogger.w(TAG, "prepare: reject DecodeFailure (BitmapFactory)")
                return PrepareResult.Rejected(ImageRejectReason.DecodeFailure)
            }
        // Rotation is applied to the decoded bitmap, so both the compressed copy and the preview
        // come out upright.
        val oriented = applyExifRotation(decoded, rawBytes)

        // 条件压缩：仅原文件大小超过阈值时压缩，否则保原样落盘
        val (stored, actualMime) = if (rawBytes.size > compressThresholdBytes) {
            val out = ByteArrayOutputStream()
            oriented.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out)
            val compressed = out.toByteArray()
            AppLogger.d(TAG, "prepare: branch=compress raw=${toReadable(rawBytes.size.toLong())} → ${toReadable(compressed.size.toLong())} (q=$COMPRESS_QUALITY)")
            compressed to "image/jpeg"
        } else {
            AppLogger.d(TAG, "prepare: branch=keepOriginal raw=${toReadable(rawBytes.size.toLong())}")
            rawBytes to mimeType
        }

        // 预览仅用于页面展示的 base64。
        val preview = encodePreview(oriented, previewMaxEdge)
        // The data-URI prefix says JPEG because encodePreview always encodes JPEG, even for PNG
        // sources.
        val previewBase64 = "data:image/jpeg;base64," +
            Base64.encodeToString(preview, Base64.NO_WRAP)

        // 文件名尽量保留原始 URI 名；并提供 mime 拼装的兜底扩展。
        val displayName = queryDisplayName(resolver, uri) ?: "feedback_${System.currentTimeMillis()}.${actualMime.toExt()}"

        // 落盘（文件级判断已在上方完成，这里不再重复判断）
        val imageId = "feedback-img-${System.currentTimeMillis()}-${cache.counter.incrementAndGet().toString().padStart(3, '0')}"
        // The extension follows the stored type, so an allowed type other than PNG or JPEG is
        // written with a .bin extension.
        val ext = when (actualMime) {
            "image/png" -> "png"
            "image/jpeg" -> "jpg"
            "image/jpg" -> "jpg"
            else -> "bin"
        }
        val outFile = File(cache.dir, "$imageId.$ext")
        // A write failure throws out of this function and reaches the runCatching in
        // prepareFeedbackImage as Failure.
        outFile.writeBytes(stored)

        val cached = FeedbackImageCache.CachedImage(
            imageId = imageId,
            file = outFile,
            mimeType = actualMime,
            originalName = displayName.ifBlank { outFile.name },
            size = outFile.length(),
            imageWidth = oriented.width,
            imageHeight = oriented.height
        )
        // The entry is registered only after the file is written, so upload never sees an id
        // without a file.
        cache.entries[imageId] = cached
        AppLogger.d(TAG, "prepare: cached imageId=${imageId} file=${outFile.name} size=${toReadable(outFile.length())} preview=${toReadable(preview.size.toLong())}")

        val out = PreparedImage(
            imageId = imageId,
            base64 = previewBase64
        )
        // The rotated copy is recycled only when it is a distinct bitmap. The cache keeps just its
        // width and height, not the bitmap.
        if (oriented !== decoded) oriented.recycle()
        decoded.recycle()
        return PrepareResult.Success(out)
    }

    /** 等比缩放至 [previewMaxEdge] 后编码 JPEG q=80，仅用于预览 base64。 */
    private fun encodePreview(src: Bitmap, previewMaxEdge: Int): ByteArray {
        // For a 4000x3000 image with a 1080 limit, scale is 0.27 and the preview is 1080x810;
        // images at or under the limit are encoded at their own size.
        val longEdge = max(src.width, src.height)
        val resized = if (longEdge <= previewMaxEdge) src else {
            val scale = previewMaxEdge.toFloat() / longEdge.toFloat()
            // The clamp keeps extreme aspect ratios valid: 10000x5 scales to a height of 0.54,
            // which truncates to 0 and becomes 1.
            val w = (src.width * scale).toInt().coerceAtLeast(1)
            val h = (src.height * scale).toInt().coerceAtLeast(1)
            Bitmap.createScaledBitmap(src, w, h, /* true: bilinear scale */ true)
        }
        val out = ByteArrayOutputStream()
        resized.compress(Bitmap.CompressFormat.JPEG, PREVIEW_QUALITY, out)
        // Only the scaled copy is recycled; the caller still owns src.
        if (resized !== src) resized.recycle()
        return out.toByteArray()
    }

    /**
     * Returns null when the query throws, yields no cursor, or has no first row.
     */
    private fun queryDisplayName(resolver: ContentResolver, uri: Uri): String? {
        return runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()
    }

    private fun guessMimeFromPath(path: String): String {
        // The default "" covers strings without a dot. Anything after the last dot counts, so
        // "photo.jpg?x=1" gives "jpg?x=1", which matches no case.
        return when (path.substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            else -> ""
        }
    }

    /**
     * Used only for the fallback display name; it maps types the same way as the extension choice
     * in prepareSingleImage.
     */
    private fun String.toExt(): String = when (this) {
        "image/jpeg", "image/jpg" -> "jpg"
        "image/png" -> "png"
        else -> "bin"
    }

    /**
     * For example, 1536 bytes gives "1.5KB" and 3145728 bytes gives "3.00MB".
     */
    private fun toReadable(bytes: Long): String {
        return when {
            bytes >= 1024L * 1024L -> "%.2fMB".format(bytes / 1024f / 1024f)
            bytes >= 1024L -> "%.1fKB".format(bytes / 1024f)
            else -> "${bytes}B"
        }
    }

    /**
     * EXIF is read from the raw bytes because a decoded Bitmap carries no metadata. Only the three
     * pure rotations are applied; flip and transpose orientations fall to 0 and return src
     * unchanged.
     */
    private fun applyExifRotation(src: Bitmap, raw: ByteArray): Bitmap {
        return try {
            val exif = ExifInterface(ByteArrayInputStream(raw))
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            val degrees = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
            if (degrees == 0f) return src
            val m = Matrix().apply { postRotate(degrees) }
            // The result is a new bitmap; for 90 or 270 degrees its width and height are swapped.
            Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
        } catch (e: Exception) {
            AppLogger.e(TAG, "applyExifRotation failed: ${e.message}")
            // Any EXIF parsing error leaves the image as decoded instead of failing preparation.
            src
        }
    }

    /** 已准备好的图片：缓存 imageId + 预览 base64。 */
    data class PreparedImage(
        val imageId: String,
        val base64: String
    )

    // ---- sealed result 类型 ----

    /** prepareFeedbackImage 结果。 */
    sealed class PrepareResult {
        /**
         * Success holds the cache id that uploadFeedbackImages later looks up.
         */
        data class Success(val image: PreparedImage) : PrepareResult()
        /**
         * Produced by validation steps that return normally, such as type, size and decode checks.
         */
        data class Rejected(val reason: ImageRejectReason, val message: String = "") : PrepareResult()
        /**
         * Produced only when preparation throws; the message is user-facing text.
         */
        data class Failure(val message: String) : PrepareResult()
    }

    /**
     * Each value comes from an explicit check in prepareSingleImage, never from a caught
     * exception.
     */
    enum class ImageRejectReason {
        /** 不支持的格式 */
        UnsupportedFormat,
        /** 原始文件超过允许大小 */
        OversizeFile,
        /** 解码失败（格式损坏等） */
        DecodeFailure
    }

    /** uploadFeedbackImages 结果。 */
    sealed class UploadResult {
        /**
         * The keys follow the order of the requested imageIds.
         */
        data class Success(val fileObjectKeys: List<String>) : UploadResult()
        data class Failure(val reason: UploadImageFailureReason, val message: String) : UploadResult()
    }

    /**
     * TempExpired covers both a missing cache entry and an unavailable session scope.
     */
    enum class UploadImageFailureReason {
        /** 上传失败 */
        Upload,
        /** 网络层错误 */
        Network,
        /** 缓存条目缺失或会话不可用 */
        TempExpired
    }

    /**
     * Only IOException is treated as a network problem; every other throwable is Upload.
     */
    private fun classifyImageUploadFailure(throwable: Throwable): UploadImageFailureReason {
        return when (throwable) {
            is java.io.IOException -> UploadImageFailureReason.Network
            else -> UploadImageFailureReason.Upload
        }
    }

    /** uploadLog 结果。 */
    sealed class LogUploadResult {
        /**
         * The path is the uploaded file key, or empty when there were no logs to send.
         */
        data class Success(val path: String) : LogUploadResult()
        data class Failure(val reason: LogFailureReason, val error: String) : LogUploadResult()
    }

    enum class LogFailureReason {
        /** 日志文件收集/压缩失败 */
        Fetch,
        /** 上传失败 */
        Upload,
        /** 网络层错误 */
        Network,
        /** 权限/资源问题（SecurityException/IllegalStateException） */
        PermissionResource
    }

    /**
     * The checked types do not overlap, so case order does not change the result; unmatched
     * throwables become Upload.
     */
    private fun classifyLogFailure(throwable: Throwable): LogFailureReason {
        return when (throwable) {
            is java.io.IOException -> LogFailureReason.Network
            is SecurityException -> LogFailureReason.PermissionResource
            is IllegalStateException -> LogFailureReason.PermissionResource
            else -> LogFailureReason.Upload
        }
    }

    /**
     * The defaults here back the optional parameters of prepareFeedbackImage; both quality values
     * are JPEG quality on a 0–100 scale.
     */
    companion object {
        /**
         * Used as the tag for every log line written by this view model.
         */
        private const val TAG = "FeedbackViewModel"

        /** 预览 base64 等比缩放长边目标（像素）— 默认值。 */
        private const val DEFAULT_PREVIEW_MAX_EDGE = 1080

        /** 预览 JPEG 质量。 */
        private const val PREVIEW_QUALITY = 80

        /** 压缩 JPEG 质量。 */
        private const val COMPRESS_QUALITY = 70

        /** 默认 2MB 压缩阈值。 */
        private const val DEFAULT_COMPRESS_THRESHOLD_BYTES = 2L * 1024L * 1024L
    }
}
