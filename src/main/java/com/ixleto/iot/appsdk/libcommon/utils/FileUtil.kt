/*
 * Reads or writes a file's whole text in a single call.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import java.io.File
import java.io.IOException

/** Whole-file text reads and writes in UTF-8. */
object FileUtil {
    @Throws(IOException::class)
    fun readFile(file: File): String = file.readText(Charsets.UTF_8)

    @Throws(IOException::class)
    fun writeFile(file: File, content: String) {
        // Missing parent directories are created first, and the result of mkdirs is ignored.
        file.parentFile?.mkdirs()
        file.writeText(content, Charsets.UTF_8)
    }
}
