/*
 * Relays uncaught JavaScript Error objects from a WebView page's main frame to a native callback,
 * at most once until rearmed. install registers native receivers and injects a capture script, at
 * document start where supported and otherwise through rearmHook. The script posts a JSON payload
 * to each receiver it finds, and every receiver funnels into onJsErrorPayload. That method parses
 * the payload, resolves an allowed retry URL, claims the one-shot fatalReported flag under lock,
 * and delivers a trimmed JsError to onFatalError on the main thread.
 */
package com.dratanex.iot.connect.bridge

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import kotlin.Function0
import logging.AppLogger
import org.json.JSONObject

/**
 * currentUrlProvider is used both for logging and as the fallback retry URL when the payload has
 * no usable pageUrl.
 */
class JsErrorReporter(
    private val webView: WebView,
    private val logTag: String,
    private val currentUrlProvider: Function0<String?>,
    private val onFatalError: (JsError) -> Unit
) {

    /**
     * pageUrl is empty when the payload had none, while retryUrl is always an address that
     * sanitizeUrl accepted, taken from pageUrl or from the provider.
     */
    data class JsError(
        val type: String,
        val message: String,
        val source: String,
        val lineNumber: Int,
        val columnNumber: Int,
        val stack: String,
        val pageUrl: String,
        val retryUrl: String
    )

    private val allowedDomains = WebViewErrorHelper.allowedDomains
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Any()

    /**
     * bridgeInstalled makes install a no-op after its first call, and documentStartEnabled tells
     * rearmHook whether it must inject the script itself.
     */
    private var bridgeInstalled = false
    private var documentStartEnabled = false
    /**
     * fatalReported is read and written only inside lock, because payloads can arrive on the
     * JavaScript bridge thread as well as the main thread.
     */
    private var fatalReported = false

    @SuppressLint("JavascriptInterface", "RequiresFeature")
    fun install() {
        if (bridgeInstalled) return
        bridgeInstalled = true

        // This receiver is registered in every case, and the script's second lookup finds it under
        // BRIDGE_NAME.
        webView.addJavascriptInterface(JsErrorBridge(), BRIDGE_NAME)
        // Either the listener or a second bridge takes the name window.DratanexJsErrorReporter.
        // Either way the script reaches two receivers, so each error arrives twice and
        // fatalReported collapses the copies into one report.
        if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            WebViewCompat.addWebMessageListener(
                webView,
                WEB_MESSAGE_LISTENER_NAME,
                setOf("*")
            ) { _, message, _, _, _ -> onJsErrorPayload(message.data) }
        } else {
            webView.addJavascriptInterface(JsErrorBridge(), LEGACY_BRIDGE_NAME)
        }

        documentStartEnabled = WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")
        if (documentStartEnabled) {
            WebViewCompat.addDocumentStartJavaScript(
                webView,
                CAPTURE_SCRIPT,
                setOf("*")
            )
        } else {
            // WebView 没有实现 DOCUMENT_START_SCRIPT 时，只能在页面开始时临时安装 hook 作为降级路径。
            AppLogger.info(logTag, "DOCUMENT_START_SCRIPT unsupported; JS error hook will use onPageStarted fallback")
        }

        AppLogger.debug(
            logTag,
            "JS error reporter installed: documentStart=$documentStartEnabled webMessage=${WebViewFeature.isFeatureSupported(
                "WEB_MESSAGE_LISTENER"
            )} currentUrl=${WebViewErrorHelper.classifyUrl(currentUrlProvider.invoke())}",
            null
        )
    }

    /**
     * Clears the one-shot flag so a later error can be reported again. In the fallback path the
     * script's window flag stops a repeat call on the same document from adding a second listener.
     */
    fun rearmHook() {
        synchronized(lock) {
            fatalReported = false
        }
        if (documentStartEnabled) return

        // 只有 DOCUMENT_START_SCRIPT 缺失时才走这个降级路径。
        // 当前页面已经开始执行后，hook 只能覆盖后续新脚本执行路径。
        webView.evaluateJavascript(CAPTURE_SCRIPT, null)
    }

    /**
     * Blank input, unparsable JSON, a non-error type and a missing allowed retry URL all return
     * before fatalReported is touched, so a rejected payload does not use up the single report.
     */
    fun onJsErrorPayload(payload: String?) {
        if (payload.isNullOrBlank()) return

        // 同一页只保留第一个真正的 JS Error。
        val json = try {
            JSONObject(payload)
        } catch (e: Exception) {
            AppLogger.info(logTag, "JS error payload parse failed: ${e.message}")
            return
        }
        if (json.optString("type") != "error") {
            AppLogger.info(logTag, "JS error ignored because payload type is not error: ${json.optString("type")}")
            return
        }

        val pageUrl = json.optString("pageUrl").takeIf { it.isNotBlank() }
        // If pageUrl is blank, only the provider's URL is tried. If both URLs are present, pageUrl
        // wins whenever sanitizeUrl accepts it, and the provider's URL is used only when it does
        // not.
        val retryUrl = listOfNotNull(pageUrl, currentUrlProvider.invoke())
            .firstNotNullOfOrNull { WebViewErrorHelper.sanitizeUrl(it, allowedDomains) }

        if (retryUrl == null) {
            AppLogger.info(
                logTag,
                "JS error ignored because retry URL is not allowed: ${WebViewErrorHelper.classifyUrl(pageUrl)}"
            )
            return
        }

        // This check-and-set under lock makes the duplicate delivery from the second receiver, or
        // a concurrent error, return here.
        synchronized(lock) {
            if (fatalReported) return
            fatalReported = true
        }

        // Missing keys become empty strings or 0. For example, a 600-character message becomes its
        // first 512 characters plus "...", which is 515 characters in all.
        val fatalError = JsError(
            type = json.optString("type"),
            message = json.optString("message").truncate(512),
            source = json.optString("source").truncate(512),
            lineNumber = json.optInt("lineno", 0),
            columnNumber = json.optInt("colno", 0),
            stack = json.optString("stack").truncate(4096),
            pageUrl = pageUrl.orEmpty(),
            retryUrl = retryUrl
        )

        AppLogger.debug(
            logTag,
            "JS fatal error type=${fatalError.type} url=${WebViewErrorHelper.classifyUrl(fatalError.retryUrl)} line=${fatalError.lineNumber}:${fatalError.columnNumber}",
            null
        )

        // JavascriptInterface calls run off the main thread, so the callback is posted to the main
        // looper. Calls already on the main thread invoke it directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onFatalError(fatalError)
        } else {
            mainHandler.post { onFatalError(fatalError) }
        }
    }

    /**
     * Each instance forwards to this reporter's onJsErrorPayload, and install creates one or two
     * of them.
     */
    inner class JsErrorBridge {
        @JavascriptInterface
        fun postMessage(payload: String?) {
            onJsErrorPayload(payload)
        }
    }

    companion object {
        private const val BRIDGE_NAME = "DratanexJsErrorReporterBridge"
        private const val LEGACY_BRIDGE_NAME = "DratanexJsErrorReporter"
        /**
         * This shares the legacy bridge's name, so the script finds window.DratanexJsErrorReporter
         * either way. Only one of the two is registered.
         */
        private const val WEB_MESSAGE_LISTENER_NAME = "DratanexJsErrorReporter"

        // 超长时截断并追加省略号。
        private fun String.truncate(maxLength: Int): String =
            if (length <= maxLength) this else take(maxLength) + "..."

        // 优先使用 DOCUMENT_START_SCRIPT：页面最早阶段安装 error 监听，能尽量捕获脚本加载期异常。
        // 注意这里只捕获 JS Error，不把资源 404 等非错误事件误判为页面不可用。
        private const val CAPTURE_SCRIPT = """(function() {
  if (window.__dratanexJsFatalHookInstalled) return;
  window.__dratanexJsFatalHookInstalled = true;

  function stackOf(value) {
    try {
      return value && value.stack ? String(value.stack) : '';
    } catch (e) {
      return '';
    }
  }

  function report(payload) {
    try {
      // 只让主 frame 上报。子 frame 的脚本异常经常来自广告、统计或嵌入内容，
      // 不能直接代表当前三方静态页不可用。
      if (window.self !== window.top) return;
      payload.pageUrl = String(window.location.href || '');
      var reporter = window.DratanexJsErrorReporter;
      if (reporter && typeof reporter.postMessage === 'function') {
        reporter.postMessage(JSON.stringify(payload));
      }
      var bridge = window.DratanexJsErrorReporterBridge;
      if (bridge && typeof bridge.postMessage === 'function') {
        bridge.postMessage(JSON.stringify(payload));
      }
    } catch (e) {
    }
  }

  // 只捕获真正的 JS Error 对象。资源加载失败也会触发 window error，
  // 但这类事件通常没有 event.error，不能当成页面 fatal。
  window.addEventListener('error', function(event) {
    var error = event && event.error;
    if (!(error instanceof Error)) return;
    report({
      type: 'error',
      message: error && error.message ? String(error.message) : '',
      source: event && event.filename ? String(event.filename) : '',
      lineno: event && event.lineno ? event.lineno : 0,
      colno: event && event.colno ? event.colno : 0,
      stack: stackOf(error)
    });
  }, true);
})();"""
    }
}
