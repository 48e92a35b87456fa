/*
 * Hands out new 1-wide RGB_565 bitmaps of height size/2 rounded up, so size 5 gives height 3, and
 * recycles every released bitmap.
 */
package app.bitmap.pool

import android.graphics.Bitmap

import kotlin.math.ceil

class SimpleBitmapPool : BitmapPool{
    override fun get(size: Int): Any {
        return Bitmap.createBitmap(/* width = */ 1, /* height = */ ceil(size / 2.0).toInt(), Bitmap.Config.RGB_565)
    }
    override fun release(value: Any) {
        val bitmap = value as Bitmap
        bitmap.recycle()
    }
}
