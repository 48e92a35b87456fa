/*
 * Checks web URLs against a domain allow-list, rebuilding accepted URLs from their parsed parts,
 * and manages an error overlay that takes the web view's place when a page fails. The overlay is
 * inflated from a ViewStub on first use and kept in a caller-owned WebViewErrorState, so later
 * shows and hides reuse the same view. Each ErrorScene supplies the icon and title drawn into the
 * overlay. describeView formats a view and its parent for diagnostics.
 */
package com.dratanex.iot.connect.bridge

import com.dratanex.iot.connect.adapter.MultiClickListener
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.WebView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import android.widget.ImageView
import android.widget.TextView
import com.dratanex.iot.connect.R
import java.net.URI
import java.util.Locale

// Error view helper for the web view and its URL allow-list

object WebViewErrorHelper {
    /**
     * As a field of an object, this is exposed to Java as a static field rather than through a
     * getter.
     */
    @JvmField
    val allowedDomains: Set<String> = setOf(
        "devicecloud.example",
        "privacy.qq.com",
        "smarthome.example",
        "page.devicecloud.example",
    )

    fun isAllowedUrl(url: String): Boolean = sanitizeUrl(url, allowedDomains) != null

    fun sanitizeUrl(url: String, allowedDomains: Set<String>): String? {
        try {
            val text = url.trim()
            if (text.isEmpty()) return null
            val parsed = URI(text)
            // Locale.ROOT keeps lowercasing independent of the device locale, so "HTTP" always
            // becomes "http".
            val scheme = parsed.scheme?.lowercase(Locale.ROOT)
            val host = parsed.host?.lowercase(Locale.ROOT)
            if (scheme != "http" && scheme != "https") return null
            if (host.isNullOrEmpty()) return null
            if (parsed.rawUserInfo != null) return null
            // URI reports -1 when no port is given, which is accepted.
            if (parsed.port !in -1..65535) return null
            // A host passes if it equals an entry or ends with a dot plus that entry:
            // "x.devicecloud.example" passes, while "xdevicecloud.example" does not.
            val allowed = allowedDomains.any { allowed ->
                host == allowed.lowercase(Locale.ROOT) || host.endsWith(".${allowed.lowercase(Locale.ROOT)}")
            }
            if (!allowed) return null
            return buildString {
                append(scheme)
                append("://")
                append(host)
                if (parsed.port >= 0) append(":${parsed.port}")
                append(parsed.rawPath ?: "")
                parsed.rawQuery?.let { append('?').append(it) }
                parsed.rawFragment?.let { append('#').append(it) }
            }
        } catch (e: Exception) {
            // Malformed input, such as a URISyntaxException from the URI constructor, yields null
            // instead of propagating.
            return null
        }
    }

    /**
     * A blank or non-http string returns "blocked", not "missing"; only null counts as missing.
     */
    fun classifyUrl(rawUrl: String?): String = when {
        rawUrl == null -> "missing"
        sanitizeUrl(rawUrl, allowedDomains) != null -> "allowed"
        else -> "blocked"
    }

    /** Holds the overlay view and whether a load error is shown. */
    class WebViewErrorState {
        @JvmField
        var errorView: View? = null
        @JvmField
        var hasLoadError: Boolean = false
    }

    /** Inflates the overlay once, fills it for the scene, hides the page and wires retry. */
    fun showErrorView(
        scene: ErrorScene,
        webView: WebView,
        errorState: WebViewErrorState,
        viewStub: ViewStub,
        onRetry: View.OnClickListener,
        onBeforeShow: () -> Unit,
    ) {
        onBeforeShow()
        // ViewStub.inflate cannot be repeated once the stub has replaced itself, so the inflated
        // view is cached in errorState and reused.
        val view = errorState.errorView ?: viewStub.inflate().also { errorState.errorView = it }
        bindErrorScene(view, scene)
        // The retry listener is replaced on every show, so the most recent caller's handler is the
        // active one.
        view.findViewById<View?>(R.id.tvErrorRetry)?.setOnClickListener(onRetry)
        webView.isGone = true
        view.isVisible = true
    }

    /** As [showErrorView]; retry reloads [retryUrl]. */
    fun showSceneErrorView(
        scene: ErrorScene,
        webView: WebView,
        errorState: WebViewErrorState,
        viewStub: ViewStub,
        retryUrl: String?,
        onRetry: (String?) -> Unit,
    ) = showErrorView(scene, webView, errorState, viewStub, MultiClickListener(3, onRetry, retryUrl), {})

    /** The scene overlay's retry tap (MultiClickListener kind 3): reloads [retryUrl]. */
    @JvmStatic
    fun showSceneErrorView(onRetry: (String?) -> Unit, retryUrl: String?, view: View) = onRetry(retryUrl)

    /**
     * If the overlay was never inflated, only the web view is made visible.
     */
    fun hideErrorView(errorState: WebViewErrorState, webView: WebView) {
        errorState.errorView?.isGone = true
        webView.isVisible = true
    }

    /**
     * Diagnostic: describe a view's geometry/state and its direct parent. Uses only O(1) View getters
     * (no hierarchy dump, no toString).
     */
    fun describeView(v: View?): String {
        if (v == null) return "null"
        val parent = v.parent as? View
        val lp = v.layoutParams
        val self = "${v.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(v))}" +
            "{id=${getResourceName(v.resources, v.id)}, visibility=${visibilityName(v.visibility)}, shown=${v.isShown}" +
            ", attached=${v.isAttachedToWindow}, size=${v.width}x${v.height}, measured=${v.measuredWidth}x${v.measuredHeight}" +
            ", alpha=${v.alpha}, lp=${lp?.width}x${lp?.height}"
        val parentInfo = if (parent == null) "null" else {
            val vg = parent as? ViewGroup
            val children = vg?.childCount
            "${parent.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(parent))}" +
                "{id=${getResourceName(parent.resources, parent.id)}, visibility=${visibilityName(parent.visibility)}, " +
                "shown=${parent.isShown}, size=${parent.width}x${parent.height}, measured=${parent.measuredWidth}x${parent.measuredHeight}, " +
                "childCount=$children}"
        }
        // The closing brace here ends self's brace, giving "View@1a2b{id=..., lp=...,
        // parent=Parent@3c4d{...}}".
        return "$self, parent=$parentInfo}"
    }

    private fun visibilityName(visibility: Int): String = when (visibility) {
        View.VISIBLE -> "VISIBLE"
        View.INVISIBLE -> "INVISIBLE"
        View.GONE -> "GONE"
        else -> visibility.toString()
    }

    private fun getResourceName(resources: Resources, id: Int): String {
        if (id == View.NO_ID) return "NO_ID"
        // Ids that have no resource entry, such as generated ids, make the lookup throw, so the
        // decimal id is used instead.
        return runCatching { resources.getResourceEntryName(id) }.getOrElse { id.toString() }
    }

    /** Fills the overlay with the scene's illustration and title. */
    @JvmStatic
    fun bindErrorScene(view: View, scene: ErrorScene) {
        // Missing views are skipped through the nullable lookups, so layouts without an icon or
        // title still bind.
        view.findViewById<ImageView?>(R.id.ivErrorIcon)?.setImageResource(scene.iconRes)
        view.findViewById<TextView?>(R.id.tvErrorTitle)?.setText(scene.titleRes)
    }

    /** Error categories, each with its illustration and title. */
    enum class ErrorScene(val iconRes: Int, val titleRes: Int) {
        /**
         * Some scenes share resources: WEAK_NETWORK matches TIMEOUT, and CLIENT_ERROR matches
         * UNKNOWN.
         */
        OFFLINE(R.mipmap.ic_network_unavailable, R.string.str100000000000230),
        WEAK_NETWORK(R.drawable.ic_web_network_timeout, R.string.str100000000000233),
        TIMEOUT(R.drawable.ic_web_network_timeout, R.string.str100000000000233),
        SERVER_ERROR(R.drawable.ic_web_server_exce, R.string.str100000000000232),
        CLIENT_ERROR(R.drawable.ic_web_load_fail, R.string.str100000000000229),
        UNKNOWN(R.drawable.ic_web_load_fail, R.string.str100000000000229);

        companion object
    }
}
