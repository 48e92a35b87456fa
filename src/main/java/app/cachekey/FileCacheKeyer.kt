/*
 * Keys local file URIs by URI plus last-modified time, so an edited file gets a new key; other
 * URIs get null.
 */
package app.cachekey

import app.compose.ComposeUtils
import coil3.Uri
import coil3.request.Options
import okio.Path.Companion.toPath

internal class FileCacheKeyer : CacheKeyer {
    override fun key(data: Any, options: Options): String? {
        val uri = data as Uri
        if ((uri.scheme == null || uri.scheme == "file") &&
            uri.path != null &&
            (uri.scheme != "file" || ComposeUtils.pathSegments(uri).firstOrNull() != "android_asset") &&
            coil3.f_2.b(options, coil3.request.f_2.c)
        ) {
            val filePath = ComposeUtils.filePath(uri)
            if (filePath != null) {
                val lastModifiedAtMillis = options.fileSystem.metadata(filePath.toPath()).lastModifiedAtMillis
                return "$uri-$lastModifiedAtMillis"
            }
        }
        return null
    }
}
