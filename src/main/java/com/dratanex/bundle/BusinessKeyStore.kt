/*
 * Validates a key, serializes it to JSON with Gson and writes it to a temporary sibling file,
 * which is synced and then renamed onto the target, so the target changes only once the full
 * content is written; a failed rename deletes the temporary file and throws.
 */
package com.dratanex.bundle

import android.util.Log
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream

/** 将业务密钥写入 business-key.json 缓存文件。 */
internal object BusinessKeyStore {
    private val gson = Gson()

    /** 校验密钥后写入缓存文件。 */
    fun saveKey(targetFile: File, key: RnBundlePublicKey) {
        val validatedKey = key.validated()
        val parentDir = targetFile.parentFile?.also {
            if (!it.isDirectory) it.mkdirs()
        }
        val tempFile = File(parentDir, "${targetFile.name}.tmp")

        FileOutputStream(tempFile).use { output ->
            output.write(gson.toJson(validatedKey).toByteArray(Charsets.UTF_8))
            output.flush()
            // Syncing before the rename keeps a crash from leaving a renamed but unwritten file.
            output.fd.sync()
        }
        if (!tempFile.renameTo(targetFile)) {
            tempFile.delete()
            throw IllegalStateException("business-key.json rename failed: ${targetFile.path}")
        }
        Log.i(TAG, "business key cache updated: keyVersion=${validatedKey.keyVersion}")
    }

    private const val TAG = "BusinessKeyStore"
}
