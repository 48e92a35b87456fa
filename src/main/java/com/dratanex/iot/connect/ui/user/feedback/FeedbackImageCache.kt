package com.dratanex.iot.connect.ui.user.feedback

import android.content.Context
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The feedback page's picked pictures: their files under the cache folder feedback_images and an
 * index by temporary image id (what the page names them by until they are uploaded).
 */
class FeedbackImageCache(context: Context) {
    val dir: File = File(context.cacheDir, "feedback_images").apply { mkdirs() }
    val entries: MutableMap<String, CachedImage> = ConcurrentHashMap()
    val counter = AtomicInteger()

    /** Forgets every picture and deletes its file. */
    fun clear() {
        entries.clear()
        dir.listFiles()?.forEach { it.delete() }
    }

    data class CachedImage(
        val imageId: String,
        val file: File,
        val mimeType: String,
        val originalName: String,
        val size: Long,
        val imageWidth: Int,
        val imageHeight: Int,
    )
}
