/*
 * Keeps released bitmaps for reuse under a byte budget. release files a bitmap into a bucket keyed
 * by its byte size inside lruCache, moves that bucket to the front of the usage list and adds its
 * size to currentSize. get first removes entries through c() while currentSize exceeds maxSize,
 * then asks lruCache.a(size) for a bitmap, subtracting the size of a hit. Eviction happens only in
 * get, so the total can sit above maxSize between calls.
 */
package app.bitmap.pool

import android.graphics.Bitmap

import androidx.compose.ui.platform.y1_2

import app.bitmap.util.BitmapSizeUtils

import java.util.HashSet
import java.util.LinkedList

class LruBitmapPool(
    private val maxSize: Int,
    sizePolicy: ComposeHelpers,
) : BitmapPool {
    private val lruCache = y1_2(2)
    private val sizePolicy: BitmapSizePolicy = sizePolicy
    /**
     * Running total of the byte sizes of stored bitmaps, guarded by this, and it shrinks only in
     * get.
     */
    private var currentSize = 0

    override fun get(size: Int): Any {
        synchronized(this) {
            if (currentSize > 0) {
                // Locking this again is reentrant, so the nested block cannot deadlock.
                synchronized(this) {
                    while (currentSize > maxSize) {
                        // Stops once c() returns null, even if the total is still above maxSize.
                        val removed = lruCache.c() as Bitmap? ?: break
                        currentSize -= BitmapSizeUtils.getByteSize(removed)
                    }
                }
            }
            val hit = lruCache.a(size)
            if (hit != null) {
                currentSize -= BitmapSizeUtils.getByteSize(hit)
                return hit
            }
            // A miss allocates a 1-wide ALPHA_8 bitmap at one byte per pixel, so size 100 gives a
            // 1×100 bitmap.
            return Bitmap.createBitmap(/* width = */ 1, /* height = */ size, Bitmap.Config.ALPHA_8)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun release(value: Any) {
        val bitmap = value as Bitmap
        val bitmapSize = BitmapSizeUtils.getByteSize(bitmap)
        // Larger bitmaps are neither stored nor counted.
        if (bitmapSize <= maxSize) {
            val strategy = lruCache
            var stored = false
            if (y1_2.b(bitmap)) {
                // add returns false for a bitmap already held, so releasing the same bitmap twice
                // stores and counts it once.
                val added = synchronized(strategy) {
                    (strategy.a as HashSet<Bitmap>).add(bitmap)
                }
                if (added) {
                    stored = true
                    val bucketMap = strategy.b as BucketMap
                    val key = BitmapSizeUtils.getByteSize(bitmap)
                    synchronized(bucketMap) {
                        var bucket = bucketMap.map.get(key) as BucketMap.Bucket<Bitmap>?
                        if (bucket == null) {
                            val list = LinkedList<Bitmap>()
                            bucket = BucketMap.Bucket<Bitmap>(0)
                            bucket.prev = null
                            bucket.key = key
                            bucket.items = list
                            bucket.next = null
                            bucketMap.map.put(key, bucket)
                        }
                        bucket.items.addLast(bitmap)
                        // Move the bucket to the front of the usage list
                        if (bucketMap.head !== bucket) {
                            // Unlinking first keeps the bucket from appearing twice in the usage
                            // list.
                            bucketMap.unlink(bucket)
                            val head = bucketMap.head
                            if (head == null) {
                                bucketMap.head = bucket
                                bucketMap.tail = bucket
                            } else {
                                bucket.next = head
                                head.prev = bucket
                                bucketMap.head = bucket
                            }
                        }
                    }
                }
            }
            synchronized(this) {
                // Counted only when stored, under the lock on this, which is separate from the
                // strategy locks.
                if (stored) currentSize += bitmapSize
            }
        }
    }
}
