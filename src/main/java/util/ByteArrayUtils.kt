package util

import java.io.File
import java.security.MessageDigest

/** Byte and file helpers. */
object ByteArrayUtils {
    /** The visible screen that shows the pairing-invalid dialog (MainActivity registers while resumed). */
    @JvmStatic
    var pairingHost: pairing.PairingDialogHost? = null

    /** Lower-case hex SHA-256 of the file at [path], read in 64 KiB blocks. */
    @JvmStatic
    fun fileSha256(path: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        File(path).inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
