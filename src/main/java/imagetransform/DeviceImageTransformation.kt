/*
 * Trims a bitmap to the smallest rectangle that holds every pixel whose alpha is not zero, reading
 * each pixel once.
 */
package imagetransform

import android.graphics.Bitmap
import android.graphics.Color
import coil3.size.Size
import coil3.transform.Transformation

/** Crops a device picture to the bounds of its non-transparent pixels, so devices fill their card alike. */
class DeviceImageTransformation : Transformation() {
    override val cacheKey: String = "DeviceImageTransformation"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        var left = input.width; var top = input.height; var right = -1; var bottom = -1
        for (y in 0 until input.height) for (x in 0 until input.width) {
            if (Color.alpha(input.getPixel(x, y)) != 0) {
                if (x < left) left = x; if (x > right) right = x
                if (y < top) top = y; if (y > bottom) bottom = y
            }
        }
        // right stays -1 only when every pixel is fully transparent, and then the input is
        // returned uncropped. Example: opaque pixels in x 10..89 of a 100-wide image give a width
        // of 89 - 10 + 1 = 80.
        if (right < 0) return input
        return Bitmap.createBitmap(input, left, top, right - left + 1, bottom - top + 1)
    }
}
