/*
 * Loads a bundled asset file as raw bytes, or decodes it as UTF-8 text, returning null when
 * opening or reading throws.
 */
package com.ixleto.iot.appsdk.libsdkcfg.utils

import android.content.Context
import com.alibaba.fastjson.JSONException
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

object AssetFileReader {

    @JvmStatic
    fun readFileFromAssets(
        context: Context,
        filePath: String
    ): ByteArray? {
        return try {
            val inputStream: InputStream = context.assets.open(filePath)
            // The buffer is sized from available(), and one read call fills it.
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            buffer
        } catch (e: IOException) {
            e.printStackTrace()
            // Failures are printed and turned into null, so callers must check for null.
            null
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun readStringFromAssets(
        context: Context,
        filePath: String
    ): String? {
        readFileFromAssets(context, filePath)?.let {
            return String(it , Charset.forName("UTF-8"))
        }
        // Reached only when the byte read returned null.
        return null
    }
}
