// Stand-in for Tencent MMKV (com.tencent:mmkv), whose native library cannot load on the JVM: only
// the members the app calls. Each store (mmapID) keeps its values in one file under
// <filesDir>/mmkv, rewritten on every change, so values survive a restart of the process.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.security.MessageDigest
import java.util.Properties

class MMKV private constructor(private val id: String, private val file: File) {
    private val values = Properties()

    init {
        if (file.exists()) file.inputStream().use { values.load(it) }
    }

    fun mmapID(): String = id

    fun decodeString(key: String, defaultValue: String? = null): String? =
        read(key, 's') ?: defaultValue

    fun decodeInt(key: String, defaultValue: Int): Int = read(key, 'i')?.toIntOrNull() ?: defaultValue

    fun decodeBool(key: String, defaultValue: Boolean): Boolean =
        read(key, 'b')?.toBooleanStrictOrNull() ?: defaultValue

    fun decodeLong(key: String, defaultValue: Long): Long = read(key, 'l')?.toLongOrNull() ?: defaultValue

    fun encode(key: String, value: String?): Boolean =
        if (value == null) { removeValueForKey(key); true } else write(key, 's', value)

    fun encode(key: String, value: Int): Boolean = write(key, 'i', value.toString())

    fun encode(key: String, value: Boolean): Boolean = write(key, 'b', value.toString())

    fun encode(key: String, value: Long): Boolean = write(key, 'l', value.toString())

    fun containsKey(key: String): Boolean = synchronized(values) { values.containsKey(key) }

    fun removeValueForKey(key: String) {
        synchronized(values) {
            if (values.remove(key) != null) save()
        }
    }

    /** Values are stored as "<type>:<text>"; a value of another type reads as absent. */
    private fun read(key: String, type: Char): String? = synchronized(values) {
        val raw = values.getProperty(key) ?: return null
        if (raw.length >= 2 && raw[0] == type && raw[1] == ':') raw.substring(2) else null
    }

    private fun write(key: String, type: Char, text: String): Boolean = synchronized(values) {
        values.setProperty(key, "$type:$text")
        save()
    }

    private fun save(): Boolean = runCatching {
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.outputStream().use { values.store(it, null) }
        tmp.renameTo(file) || run { tmp.copyTo(file, overwrite = true); tmp.delete() }
    }.getOrDefault(false)

    companion object {
        @Volatile
        private var rootDir: String? = null
        private val instances = HashMap<String, MMKV>()

        /** Sets the root folder (<filesDir>/mmkv) and returns it. */
        @JvmStatic
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv").apply { mkdirs() }.absolutePath
            rootDir = dir
            return dir
        }

        /** One instance per id; like MMKV, an id that is not a plain file name is stored under its MD5. */
        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV {
            val root = checkNotNull(rootDir) { "You should Call MMKV.initialize() first." }
            val name = if (mmapID.matches(Regex("[A-Za-z0-9._-]+"))) mmapID else md5(mmapID)
            val file = File(root, name)
            return synchronized(instances) { instances.getOrPut(file.path) { MMKV(mmapID, file) } }
        }

        private fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
