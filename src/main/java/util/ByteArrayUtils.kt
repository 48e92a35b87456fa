package util

import java.io.File
import java.security.MessageDigest

object ByteArrayUtils {
    /** SHA-256 of the file at [path], as lower-case hex. */
    @JvmStatic
    fun fileSha256(path: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        File(path).inputStream().use { input ->
            val buffer = ByteArray(65536)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
