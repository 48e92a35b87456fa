/*
 * Packs log files into one ZIP in the app cache, newest first, and stops adding files once a
 * projected archive size reaches a 19 MB trigger. archive creates a fresh temp directory and
 * streams each file into it as an entry with a unique name. After each entry it estimates the
 * final size from the bytes on disk plus the central directory still to be written. md5 can
 * checksum the result, and cleanupTempFile removes it. The returned file sits in the directory
 * that the next archive call wipes, so callers should finish with it before archiving again.
 */
package com.dratanex.log.archive

import android.content.Context
import logging.AppLogger
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 日志打包工具：读取日志文件 → 压缩 ZIP → 返回打包后的文件。
 */
object LogArchiver {

    /**
     * 将日志文件列表压缩为 ZIP。
     *
     * 按修改时间从新到旧依次写入，预计大小达到阈值（上限减去预留量）后
     * 不再写入后续文件。
     *
     * @param context Application context
     * @param files 待打包的日志文件列表
     * @param namePrefix ZIP 文件名前缀
     * @return 打包后的 ZIP 文件，失败返回 null
     */
    suspend fun archive(
        context: Context,
        files: List<File>,
        namePrefix: String = "feedback_log_",
    ): File? = withContext(Dispatchers.IO) {
        // An empty list yields null without touching the cache directory.
        if (files.isEmpty()) return@withContext null

        val maxSizeBytes = 20L * 1024 * 1024
        AppLogger.d("LogArchiver", "archive: files=${files.size} limit=${maxSizeBytes}B")

        // 使用临时目录
        val tmpDir = File(context.cacheDir, "feedback_log_temp")
        // Clearing the directory first removes any archive left here by an earlier call.
        if (tmpDir.exists()) tmpDir.deleteRecursively()
        tmpDir.mkdirs()

        val timeStr = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val zipFile = File(tmpDir, "$namePrefix$timeStr.zip")

        // 按时间降序
        val sorted = files.sortedByDescending { it.lastModified() }

        // 阈值提前预留 1MB，基础 22B 已在投影量里计
        val zipSafetyMargin = 1024 * 1024L
        // 20 MB minus the 1 MB margin gives a trigger of 19,922,944 bytes.
        val trigger = (maxSizeBytes - zipSafetyMargin).coerceAtLeast(0L)

        var written = 0L          // 累计已写入条目的文件名字节数
        var filesWritten = 0
        var truncated = false
        val usedNames = HashSet<String>()

        // 依赖 ZipOutputStream.use{} 的 finally 释放文件句柄，关闭期间 EOCD 已写入
        ZipOutputStream(FileOutputStream(zipFile)).use { zos ->
            for (file in sorted) {
                if (!file.exists() || !file.isFile) continue

                // Files that share a name get a numeric prefix so every entry name is unique.
                val entry = ZipEntry(uniqueEntryName(file.name, usedNames))
                zos.putNextEntry(entry)
                val fis = file.inputStream()
                fis.use { ins -> ins.copyTo(zos) }
                zos.closeEntry()

                filesWritten += 1

                val nameBytes = entry.name.toByteArray(Charsets.UTF_8).size.toLong()
                written += nameBytes                            // entry.name 实际字节
                // Each entry adds 46 bytes of central directory header plus its name bytes. For
                // example, after entries "a.log" and "1_a.log" (5 + 7 name bytes) this is 2 × 46 +
                // 12 = 104.
                val entryTotalSize = filesWritten * 46L + written
                // 预计最终大小 = 已写入长度 + 中央目录估算(每条目 46B + 文件名) + EOCD 固定 22B
                val projectedFinal = zipFile.length() + entryTotalSize + 22L

                // The check runs after the entry has been written, so the file that crosses the
                // trigger is still included in the archive.
                if (projectedFinal >= trigger) {
                    // Breaking on the last file of sorted leaves truncated false, because no file
                    // was left out.
                    truncated = filesWritten < sorted.size
                    AppLogger.debug(
                        "LogArchiver",
                        "archive: hit trigger " +
                            "projected=${projectedFinal}B limit=${maxSizeBytes}B " +
                            "trigger=${trigger}B after=$filesWritten/${sorted.size}"
                    )
                    break
                }
            }
            // use{} 的 close()：flush + writeEOCD + FileOutputStream.close()（幂等）
        }

        val finalSize = zipFile.length()
        if (truncated) {
            AppLogger.i(
                "LogArchiver",
                "archive: truncated by size limit=${maxSizeBytes}B, " +
                    "included=$filesWritten/${sorted.size}, finalSize=${finalSize}B"
            )
        } else {
            AppLogger.debug("LogArchiver", "archive: done included=$filesWritten/${sorted.size}, finalSize=${finalSize}B (limit=${maxSizeBytes}B)")
        }

        if (zipFile.exists() && finalSize > 0) zipFile else null
    }

    /**
     * Returns name if it is unused, otherwise tries "1_name", "2_name" and so on until the set
     * accepts one; add both tests the name and records it.
     */
    private fun uniqueEntryName(name: String, used: MutableSet<String>): String {
        var candidate = name
        var i = 1
        while (!used.add(candidate)) candidate = "${i++}_$name"
        return candidate
    }

    /** 计算文件 MD5 */
    suspend fun md5(file: File): String = withContext(Dispatchers.IO) {
        val md = MessageDigest.getInstance("MD5")
        val buf = ByteArray(8192)
        file.inputStream().use { fis ->
            var n: Int
            while (fis.read(buf).also { n = it } != -1) md.update(buf, 0, n)
        }
        // Each digest byte becomes two lowercase hex digits, giving a 32-character string.
        md.digest().joinToString("") { b -> "%02x".format(b) }
    }

    /** 安全清理临时文件（仅限 feedback_log_temp 目录） */
    fun cleanupTempFile(file: File?) {
        file ?: return
        // runCatching swallows any exception from deleting, so this call never throws.
        runCatching {
            val parent = file.parentFile
            // 删文件
            if (file.exists()) file.delete()
            // 仅清理 feedback_log_temp 目录
            if (parent?.name == "feedback_log_temp") {
                parent.deleteRecursively()
            }
        }
    }
}
