/*
 * Keys android.resource URIs by appending the night-mode bits of the current uiMode, so light and
 * dark themes cache apart; other schemes get null.
 */
package app.cachekey

import android.content.res.Configuration
import coil3.Uri
import coil3.request.Options

/**
 * 确定 [Uri] 配置是否更改。
 *
 * 支持的URI:
 *   - "android.resource:// <resource_path>"
 */
internal class ResourceCacheKeyer : CacheKeyer {
    override fun key(data: Any, options: Options): String? {
        val uri = data as Uri
        if (uri.scheme == "android.resource") {
            // Masking drops the other uiMode bits.
            val uiMode = options.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            return "$uri:$uiMode"
        }
        return null
    }
}
