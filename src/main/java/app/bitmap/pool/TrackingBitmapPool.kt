/*
 * Allocates like SimpleBitmapPool but keeps each bitmap in bitmaps until release, so entries left
 * there were never released.
 */
package app.bitmap.pool

import android.graphics.Bitmap

import java.util.Collections
import java.util.IdentityHashMap

import kotlin.math.ceil

class TrackingBitmapPool : BitmapPool {
    /**
     * Identity-based, so two distinct bitmaps never merge into one entry.
     */
    val bitmaps: MutableSet<Bitmap> = Collections.newSetFromMap(IdentityHashMap<Bitmap, Boolean>())

    override fun get(size: Int): Any {
        val bitmap = Bitmap.createBitmap(/* width = */ 1, /* height = */ ceil(size / 2.0).toInt(), Bitmap.Config.RGB_565)
        bitmaps.add(bitmap)
        return bitmap
    }
    override fun release(value: Any) {
        val bitmap = value as Bitmap
        bitmaps.remove(bitmap)
        bitmap.recycle()
    }
}
