/*
 * Hosts a feedback web page in a WebView and links it to native code through a JSON message
 * bridge. onCreate works out the page URL, builds the load-state controller and back handling,
 * then calls setupWebView only when the network is available. setupWebView configures the WebView,
 * registers AndroidBridge and the error reporter, and starts the load. The page posts {method,
 * callbackId, params} messages to AndroidBridge.postMessage, which dispatches them to the
 * ViewModel, token refresh or the error page, and answers through window.updateNativeData. Picked
 * images stay in imageCache under a tempImageId, which later select, delete and upload calls
 * share.
 */
package com.dratanex.iot.connect.ui.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.cancel
import app.auth.AuthManager
import com.google.gson.Gson
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.utils.ImagePickerHelper
import com.dratanex.commonui.utils.applyInsetPadding
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.bridge.JsErrorReporter
import com.dratanex.iot.connect.bridge.WebViewErrorHelper
import com.dratanex.iot.connect.bridge.WebViewLoadStateController
import com.dratanex.iot.connect.databinding.ActivityFeedbackWebviewBinding
import com.dratanex.iot.connect.ui.user.feedback.FeedbackImageCache
import com.dratanex.iot.connect.ui.user.feedback.FeedbackImageRequestCoordinator
import com.dratanex.iot.connect.viewModel.FeedbackViewModel
import com.dratanex.iot.connect.viewModel.FeedbackViewModel.LogUploadResult
import com.dratanex.iot.connect.viewModel.FeedbackViewModel.PrepareResult
import com.dratanex.iot.connect.viewModel.FeedbackViewModel.UploadResult
import com.dratanex.network.client.ApiClient
import logging.AppLogger
import network.NetworkUtils
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import prefs.AppSettings
import prefs.CompanyInfoProvider
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 意见反馈 H5 容器。
 *
 * 只做容器 + JS 桥接 + 业务桥接 + 统一错误页（场景化兜底），
 * 业务（图片选择、上传、日志上传）走 FeedbackViewModel。
 *
 * JS 桥接能力：
 * - 底层错误上报（JsErrorReporter）
 * - 业务桥接：getAuthConfig / closePage / logObjectKey
 *   / selectFeedbackImages / deleteFeedbackImage / uploadFeedbackImages
 *   / requestTokenRefresh / showLoadErrorPage
 * - H5 下发：updateAuthConfig / updateNativeData
 *
 * 图片素材缓存生命周期：每次 onCreate 清一遍、onDestroy 再清一遍。
 */
class FeedbackWebViewActivity : BaseActivity() {

    /**
     * Assigned first thing in onCreate; the webView getter reads through it, so any use of webView
     * before that assignment throws.
     */
    private lateinit var binding: ActivityFeedbackWebviewBinding
    private val viewModel by viewModel<FeedbackViewModel>()
    /**
     * Created on the first setupWebView call and reused afterwards; a later setupWebView run, such
     * as the one from onScriptDisabled, only calls install on it again.
     */
    private var jsBridge: JsErrorReporter? = null
    /**
     * Owned here but only read and changed by loadStateController, which receives it at
     * construction.
     */
    private val errorState = WebViewErrorHelper.WebViewErrorState()
    /**
     * Built before the network check in onCreate, so the offline path, the back handlers and
     * onDestroy can always use it.
     */
    private lateinit var loadStateController: WebViewLoadStateController

    /**
     * Set once in onCreate; serves as the page to load, the default retry URL for
     * showLoadErrorPage, and the reference origin in isFeedbackOrigin.
     */
    private lateinit var feedbackUrl: String

    /**
     * Holds the callback from the latest onShowFileChooser until onActivityResult or onDestroy
     * answers it; the code answers a held callback with null before replacing or dropping it, so
     * the WebView never waits on an abandoned request.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private val webView: WebView get() = binding.webView

    /** 选图协调器 */
    private lateinit var imagePickerCoordinator: FeedbackImageRequestCoordinator

    /** 反馈图片素材缓存 */
    private val imageCache by lazy { FeedbackImageCache(this) }

    /**
     * A single instance that setupWebView registers under three JavaScript names, so the page
     * reaches the same object whichever name it calls.
     */
    private val androidBridge by lazy { AndroidBridge() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFeedbackWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applyInsetPadding(applyTopPadding = true)

        // The result lambda reads imagePickerCoordinator, which is assigned on the next statement;
        // this works because the lambda runs only when a picked image arrives, long after
        // onCreate.
        imagePickerHelper = ImagePickerHelper(this).apply {
            cropEnabled = false
            resultCallback = { uri -> imagePickerCoordinator.onImagePicked(uri) }
        }
        imagePickerCoordinator = FeedbackImageRequestCoordinator(this)

        // 进入页面前清一遍图片缓存
        runCatching { imageCache.clear() }
            .onFailure { AppLogger.warn("FeedbackWebView", "imageCache.clear on enter failed: ${it.message}") }

        // Fetched from the global Koin container rather than injected.
        val companyInfo: CompanyInfoProvider = GlobalContext.get().get()
        // An empty configured link falls back to ApiClient.baseUrl followed by the fixed feedback
        // path, so feedbackUrl is never empty as long as the base URL isn't.
        feedbackUrl = companyInfo.feedbackLink().ifEmpty { ApiClient.baseUrl + "/web/feedback-h5/feedback" }
        // onScriptDisabled re-runs setupWebView, which is why that method tolerates being called
        // more than once.
        loadStateController = WebViewLoadStateController(
            activity = this,
            webView = webView,
            errorViewStub = binding.vsError,
            errorState = errorState,
            logTag = "FeedbackWebView",
            currentUrlProvider = { feedbackUrl },
            onScriptDisabled = { setupWebView() },
            onOffline = { ActivityActionRunner(this, 3).invoke() },
        )

        // When the error view is showing, back closes the activity rather than stepping through
        // WebView history behind the error view.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    loadStateController.isErrorVisible -> finish()
                    webView.canGoBack() -> webView.goBack()
                    else -> finish()
                }
            }
        })

        // When offline at start, only the offline error is shown: no settings, bridge, clients or
        // page load are set up, yet onDestroy still runs cleanly because everything it touches was
        // created above.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadStateController.showError(WebViewErrorHelper.ErrorScene.OFFLINE, false)
            return
        }

        setupWebView()
    }

    /**
     * Answers any pending file chooser with null, releases the picker helpers, clears the image
     * cache and cancels the controller's timeout and scope before destroying the WebView, so no
     * late callback reaches a destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        imagePickerHelper.release()
        imagePickerCoordinator.release()
        // 退出页面时再清一遍图片缓存
        runCatching { imageCache.clear() }
            .onFailure { AppLogger.warn("FeedbackWebView", "imageCache.clear on exit failed: ${it.message}") }
        loadStateController.cancelTimeout()
        loadStateController.scope.cancel()
        webView.destroy()
    }

    /**
     * Applies the same back rules as the dispatcher callback to key events that arrive here: close
     * on the error view, otherwise go back in history, otherwise default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && loadStateController.isErrorVisible) {
            finish()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // JavaScript is required because the whole bridge relies on it; DOM storage lets the page
        // keep its own state between loads.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowUniversalAccessFromFileURLs = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                @Suppress("DEPRECATION")
                safeBrowsingEnabled = false
            }
        }
        webView.setBackgroundColor(getColor(R.color.white))

        // Each of the three names exposes the same @JavascriptInterface method, postMessage.
        webView.addJavascriptInterface(androidBridge, "AndroidBridge")
        webView.addJavascriptInterface(androidBridge, "androidBridge")
        webView.addJavascriptInterface(androidBridge, "nativeBridge")

        // The null check keeps a second setupWebView call from creating a second reporter.
        if (jsBridge == null) {
            jsBridge = JsErrorReporter(
                webView = webView,
                logTag = "FeedbackWebView",
                currentUrlProvider = { webView.url },
                onFatalError = { error ->
                    loadStateController.showSceneError(WebViewErrorHelper.ErrorScene.CLIENT_ERROR, error.retryUrl)
                },
            )
        }
        // Called on every setupWebView run, including reruns.
        jsBridge?.install()

        // Serves HTML file inputs by launching the system image picker with request code 2001,
        // allowing several images at once.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams,
            ): Boolean {
                // A new request first answers any earlier unanswered callback with null, since the
                // WebView expects one reply per file-chooser request.
                val cb = this@FeedbackWebViewActivity.filePathCallback
                if (cb != null) {
                    cb.onReceiveValue(null)
                    this@FeedbackWebViewActivity.filePathCallback = null
                }
                this@FeedbackWebViewActivity.filePathCallback = filePathCallback
                val intent = Intent(Intent.ACTION_PICK).apply {
                    type = "image/*"
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
                startActivityForResult(Intent.createChooser(intent, null), 2001)
                // Returning true tells the WebView the request is handled and the callback will be
                // answered later.
                return true
            }
        }

        // Returning false from shouldOverrideUrlLoading keeps every navigation inside this
        // WebView; page-finished and HTTP errors go to the controller.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean = false

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadStateController.onPageFinished(url)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                loadStateController.onReceivedHttpError(request, errorResponse)
            }
        }

        // Hands the initial load of feedbackUrl to the controller instead of calling
        // webView.loadUrl directly.
        loadStateController.loadIfAllowed(feedbackUrl)
    }

    /** 把最新认证配置下发给 H5 */
    private fun initWebViewData() {
        // Runs in lifecycleScope, so a sync still pending when the activity is destroyed is
        // cancelled with it.
        lifecycleScope.launchCoroutine { syncAuthConfigToH5() }
    }

    /**
     * Public and lateinit; assigned at the start of onCreate and released in onDestroy.
     */
    lateinit var imagePickerHelper: ImagePickerHelper

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The coordinator's helper gets the result first; only results it does not consume fall
        // through to the file-chooser branch.
        if (imagePickerCoordinator.helper.handleActivityResult(requestCode, resultCode, data)) return
        // 图片选择结果
        if (requestCode == 2001 && filePathCallback != null) {
            // Several picked images arrive in clipData and one image in data.data; a cancel or
            // missing data gives null. Example: picking three images gives clipData.itemCount 3
            // and an array of three URIs.
            val results = if (resultCode == Activity.RESULT_OK && data != null) {
                val clipData = data.clipData
                if (clipData != null) {
                    Array(clipData.itemCount) { clipData.getItemAt(it).uri }
                } else { data.data?.let { arrayOf(it) } }
            } else null
            // The callback is cleared right after answering, so each chooser request gets exactly
            // one reply.
            filePathCallback?.onReceiveValue(results)
            filePathCallback = null
        }
    }

    // ─── 原生 → H5：updateNativeData ───

    /**
     * 统一把结果推给 H5：`window.updateNativeData(String)` + `callbackId`（有则回显）
     */
    private fun sendBridgeResult(
        action: BridgeMethod,
        code: Int,
        message: String,
        data: Map<String, Any?>,
        callbackId: String?,
    ) {
        // Builds the reply sent to the page: action, code, message and data, plus callbackId only
        // when one was supplied, e.g. action deleteFeedbackImage, code 0, data holding
        // tempImageId, callbackId echoed back.
        val payload = buildMap {
            put("action", action.rawName)
            put("code", code)
            put("message", message)
            put("data", data)
            if (callbackId != null) put("callbackId", callbackId)
        }
        // The Gson output is a JSON object literal and is placed directly as the JavaScript
        // argument, with no extra quoting.
        val json = Gson().toJson(payload)
        AppLogger.debug(
            "FeedbackWebView",
            "post action=${action.rawName} code=$code callbackId=$callbackId msg=$message dataKeys=${data.keys}",
        )
        // Posted through lifecycleScope, so replies stop once the activity's lifecycle ends; the
        // evaluation result is ignored.
        lifecycleScope.launchCoroutine {
            webView.evaluateJavascript("window.updateNativeData($json)") { }
        }
    }

    /** logObjectKey 的结果回传 */
    private fun postLogObjectKeyResult(
        code: Int,
        logObjectKey: String? = null,
        message: String? = null,
        callbackId: String?,
    ) {
        // The logObjectKey entry is present even when null, so the page always finds the key in
        // data.
        sendBridgeResult(
            BridgeMethod.LogObjectKey, code, message ?: "",
            mapOf("logObjectKey" to logObjectKey), callbackId,
        )
    }

    // ─── JS → 原生：AndroidBridge ───────────────────────────────────────────

    private inner class AndroidBridge {
        @JavascriptInterface
        fun postMessage(message: String?) {
            // A null message or one that isn't valid JSON is dropped with no reply, so the page's
            // callback never fires.
            if (message == null) return
            val root = try {
                JSONObject(message)
            } catch (e: Exception) {
                AppLogger.error("FeedbackWebView", "bridge: parse error msg=${e.message} raw=${message.take(200)}")
                return
            }
            val methodName = root.optString("method")
            // Method names are matched exactly against BridgeMethod.rawName; an unknown name is
            // logged and gets no reply.
            val method = BridgeMethod[methodName] ?: run {
                AppLogger.warn("FeedbackWebView", "bridge: unknown method=$methodName")
                return
            }
            // An empty or missing callbackId becomes null, so replies to it leave callbackId out.
            val callbackId = root.optString("callbackId").ifEmpty { null }
            // When there is no params object, the message root itself is read as params, so a flat
            // message carrying method and tempImageId side by side also works.
            val params = root.optJSONObject("params") ?: root
            AppLogger.debug(
                "FeedbackWebView",
                "bridge: recv method=$methodName callbackId=$callbackId paramsKeys=${params.keys().asSequence().toList()}",
            )

            lifecycleScope.launchCoroutine {
                AppLogger.debug("FeedbackWebView", "bridge: dispatch method=${method.rawName} callbackId=$callbackId")
                when (method) {
                    // Answered through window.updateAuthConfig rather than updateNativeData, and
                    // without a callbackId.
                    BridgeMethod.GetAuthConfig -> {
                        initWebViewData()
                    }

                    BridgeMethod.ClosePage -> finish()

                    // Success replies with code 0 and the uploaded path as logObjectKey; failure
                    // replies with code 41007 and the error text.
                    BridgeMethod.LogObjectKey -> {
                        // 把日志交给 ViewModel 上传；结果回传给 H5
                        viewModel.uploadLog(context = this@FeedbackWebViewActivity) { result ->
                            when (result) {
                                is LogUploadResult.Success -> postLogObjectKeyResult(
                                    code = 0,
                                    logObjectKey = result.path,
                                    callbackId = callbackId,
                                )

                                is LogUploadResult.Failure -> postLogObjectKeyResult(
                                    code = 41007, message = result.error, callbackId = callbackId,
                                )
                            }
                        }
                    }

                    // A duplicate request while a selection is running gets no reply at all; only
                    // the first request gets an answer.
                    BridgeMethod.SelectFeedbackImages -> {
                        // 用 selectInFlight 标志挡住 H5 重复点击导致的多个选图面板堆叠
                        if (selectInFlight) {
                            AppLogger.warn("FeedbackWebView", "select: already in-flight, ignore duplicate")
                            return@launchCoroutine
                        }
                        // Defaults to 5 and is raised to at least 1, e.g. 0 becomes 1 MB
                        // (1,048,576 bytes) and 5 gives 5,242,880 bytes.
                        val maxSizeMB = params.optInt("maxSizeMB", 5).coerceAtLeast(1)
                        // Empty strings in accept are skipped; a missing array, or one with only
                        // empty entries, falls back to ALLOWED_IMAGE_TYPES.
                        val accept = params.optJSONArray("accept").let { arr ->
                            if (arr != null) {
                                val set = mutableSetOf<String>()
                                for (i in 0 until arr.length()) {
                                    val mime = arr.optString(i)
                                    if (mime.isNotEmpty()) set += mime
                                }
                                set.ifEmpty { ALLOWED_IMAGE_TYPES }
                            } else ALLOWED_IMAGE_TYPES
                        }
                        // The 1024L factors make the product a Long, so large values such as 3000
                        // MB (about 3.1 billion bytes) do not overflow Int.
                        val maxSizeBytes = maxSizeMB * 1024L * 1024L
                        // maxCount / remainingCount 目前只打日志
                        val maxCount = params.optInt("maxCount", -1)
                        val remainingCount = params.optInt("remainingCount", -1)
                        AppLogger.debug(
                            "FeedbackWebView",
                            "select: start maxSizeMB=$maxSizeMB accept=$accept maxCount=$maxCount remainingCount=$remainingCount callbackId=$callbackId",
                        )
                        // Set before the inner coroutine starts and reset in its finally block,
                        // whether it ends by cancel, success or exception.
                        selectInFlight = true
                        lifecycleScope.launchCoroutine {
                            try {
                                // Suspends until the user picks or cancels; a cancel yields null,
                                // which is answered with code 41001 and no data.
                                val uri = imagePickerCoordinator.pickImage(supportFragmentManager)
                                if (uri == null) {
                                    AppLogger.debug("FeedbackWebView", "select: user cancelled (uri=null)")
                                    sendBridgeResult(
                                        BridgeMethod.SelectFeedbackImages, code = 41001, message = "",
                                        data = emptyMap(),
                                        callbackId = callbackId,
                                    )
                                    return@launchCoroutine
                                }
                                // The ViewModel checks the image against accept and maxSizeBytes
                                // and stores it in imageCache; success returns one entry with
                                // tempImageId and base64, while Rejected and Failure both answer
                                // 41008, with the reason name or the failure message respectively.
                                viewModel.prepareFeedbackImage(
                                    context = this@FeedbackWebViewActivity,
                                    uri = uri,
                                    cache = imageCache,
                                    allowedMimeTypes = accept,
                                    maxSizeBytes = maxSizeBytes,
                                ) { result ->
                                    when (result) {
                                        is PrepareResult.Success -> sendBridgeResult(
                                            BridgeMethod.SelectFeedbackImages,
                                            code = 0, message = "",
                                            data = mapOf("images" to listOf(mapOf("tempImageId" to result.image.imageId, "base64" to result.image.base64))),
                                            callbackId = callbackId,
                                        )

                                        // The tree names no code for a refused picture (format, size, decoding): the failure code, with the reason.
                                        is PrepareResult.Rejected -> sendBridgeResult(
                                            BridgeMethod.SelectFeedbackImages,
                                            code = 41008,
                                            message = result.reason.name,
                                            data = emptyMap(),
                                            callbackId = callbackId,
                                        )

                                        is PrepareResult.Failure -> sendBridgeResult(
                                            BridgeMethod.SelectFeedbackImages,
                                            code = 41008,
                                            message = result.message,
                                            data = emptyMap(),
                                            callbackId = callbackId,
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                // Any exception in the pick flow is answered with code 41002,
                                // using the exception message or a string resource when it has
                                // none.
                                AppLogger.error("FeedbackWebView", "select: flow error", e)
                                sendBridgeResult(
                                    BridgeMethod.SelectFeedbackImages, code = 41002,
                                    message = e.message ?: getString(R.string.str110000000000354),
                                    data = emptyMap(),
                                    callbackId = callbackId,
                                )
                            } finally {
                                selectInFlight = false
                            }
                        }
                    }

                    // A missing or empty tempImageId is answered with code 41007 and nothing is
                    // deleted.
                    BridgeMethod.DeleteFeedbackImage -> {
                        val tempImageId = params.optString("tempImageId").ifEmpty { null }
                        if (tempImageId == null) {
                            AppLogger.warn("FeedbackWebView", "delete: tempImageId empty")
                            sendBridgeResult(
                                BridgeMethod.DeleteFeedbackImage, code = 41007, message = "",
                                data = emptyMap(),
                                callbackId = callbackId,
                            )
                            return@launchCoroutine
                        }
                        // Returns whether the id was present in imageCache; the value is only
                        // logged.
                        val existed = viewModel.deleteFeedbackImage(cache = imageCache, imageId = tempImageId)
                        AppLogger.debug("FeedbackWebView", "delete: tempImageId=$tempImageId existed=$existed")
                        // existed=false 也回成功
                        sendBridgeResult(
                            BridgeMethod.DeleteFeedbackImage,
                            code = 0, message = "",
                            data = mapOf("tempImageId" to tempImageId),
                            callbackId = callbackId,
                        )
                    }

                    // Uploads exactly one cached image per call, wrapping the id in a one-item
                    // list; success returns the objectKeys list and failure answers 41007 with the
                    // message.
                    BridgeMethod.UploadFeedbackImages -> {
                        val tempImageId = params.optString("tempImageId").ifEmpty { null }
                        AppLogger.debug("FeedbackWebView", "upload: request tempImageId=$tempImageId")
                        if (tempImageId == null) {
                            sendBridgeResult(
                                BridgeMethod.UploadFeedbackImages, code = 41007, message = "",
                                data = emptyMap(),
                                callbackId = callbackId,
                            )
                            return@launchCoroutine
                        }
                        viewModel.uploadFeedbackImages(
                            cache = imageCache, imageIds = listOf(tempImageId),
                        ) { result ->
                            when (result) {
                                is UploadResult.Success -> sendBridgeResult(
                                    BridgeMethod.UploadFeedbackImages, code = 0, message = "",
                                    data = mapOf("objectKeys" to result.fileObjectKeys),
                                    callbackId = callbackId,
                                )

                                is UploadResult.Failure -> sendBridgeResult(
                                    BridgeMethod.UploadFeedbackImages,
                                    code = 41007, message = result.message, data = emptyMap(),
                                    callbackId = callbackId,
                                )
                            }
                        }
                    }

                    // Unlike the other methods, this one never replies through updateNativeData;
                    // the page only learns of a successful refresh via window.updateAuthConfig.
                    BridgeMethod.RequestTokenRefresh -> {
                        val reason = params.optString("reason").orEmpty()
                        val errorCode = params.optInt("errorCode", -1)
                        // H5 可能并发触发多次刷新：只处理第一笔，刷新结束前的后续请求直接忽略
                        if (!tokenRefreshing.compareAndSet(false, true)) {
                            AppLogger.debug("FeedbackWebView", "tokenRefresh: ignore duplicate reason=$reason errorCode=$errorCode")
                            return@launchCoroutine
                        }
                        lifecycleScope.launchCoroutine {
                            try {
                                // An empty or blank stored refresh token, a failed call or a
                                // response with a blank token ends the refresh quietly, without
                                // notifying the page.
                                val authManager: AuthManager = GlobalContext.get().get()
                                val refreshToken = authManager.refreshToken.orEmpty()
                                if (refreshToken.isBlank()) {
                                    AppLogger.warn("FeedbackWebView", "tokenRefresh: skip, refreshToken is empty")
                                    return@launchCoroutine
                                }
                                AppLogger.debug("FeedbackWebView", "tokenRefresh: start reason=$reason errorCode=$errorCode")
                                val response = ApiClient.userApi.refreshToken(refreshToken).getOrElse { e ->
                                    AppLogger.warn("FeedbackWebView", "tokenRefresh: failed ${e.message}")
                                    return@launchCoroutine
                                }
                                if (response.getToken().isBlank() || response.getRefreshToken().isBlank()) {
                                    AppLogger.warn("FeedbackWebView", "tokenRefresh: success response has empty token")
                                    return@launchCoroutine
                                }
                                // The new pair goes to AuthManager and the Authorization entry of
                                // ApiClient.cacheMap (skipped when that map is null) before being
                                // pushed to the page.
                                authManager.updateToken(response.getToken(), response.getRefreshToken())
                                ApiClient.cacheMap?.put("Authorization", response.getToken())
                                syncAuthConfigToH5()
                                AppLogger.debug("FeedbackWebView", "tokenRefresh: success, auth config synced")
                            } catch (e: Exception) {
                                AppLogger.error("FeedbackWebView", "tokenRefresh: exception ${e.message}", e)
                            } finally {
                                // Also runs on each early return@launchCoroutine inside try, so
                                // the flag never stays set after a refresh attempt.
                                tokenRefreshing.set(false)
                            }
                        }
                    }

                    BridgeMethod.ShowLoadErrorPage -> {
                        // A missing or unrecognised scene string maps to UNKNOWN.
                        val scene = when (params.optString("scene")) {
                            "offline" -> WebViewErrorHelper.ErrorScene.OFFLINE
                            "server_error" -> WebViewErrorHelper.ErrorScene.SERVER_ERROR
                            "client_error" -> WebViewErrorHelper.ErrorScene.CLIENT_ERROR
                            "timeout" -> WebViewErrorHelper.ErrorScene.TIMEOUT
                            "weak_network" -> WebViewErrorHelper.ErrorScene.WEAK_NETWORK
                            else -> WebViewErrorHelper.ErrorScene.UNKNOWN
                        }
                        // url defaults to feedbackUrl; httpStatus, timeoutMs and message are only
                        // logged and do not affect the error shown.
                        val url = params.optString("url").ifEmpty { feedbackUrl }
                        val httpStatus = params.optInt("httpStatus", -1)
                        val timeoutMs = params.optInt("timeoutMs", -1)
                        val message = params.optString("message")
                        AppLogger.warn(
                            "FeedbackWebView",
                            "showLoadErrorPage scene=${scene.name} url=$url httpStatus=$httpStatus timeoutMs=$timeoutMs msg=$message",
                        )
                        loadStateController.showSceneError(scene, url)
                    }
                }
            }
        }
    }

    // ─── 原生 → H5：updateAuthConfig ───────────────────────────────────────

    private suspend fun syncAuthConfigToH5() {
        // Reads the WebView's current URL, which may differ from feedbackUrl after in-page
        // navigation.
        val currentUrl = webView.url
        // The token payload is sent only while the page shares the feedback page's origin;
        // otherwise nothing is sent and the page gets no reply.
        if (!isFeedbackOrigin(currentUrl)) {
            AppLogger.warn("FeedbackWebView", "syncAuthConfig: skip, page origin mismatch url=$currentUrl")
            return
        }
        val payload = buildAuthConfigPayload()
        webView.evaluateJavascript("window.updateAuthConfig($payload)") { }
    }

    /** 当前页面是否与反馈页同源（scheme + host + port） */
    private fun isFeedbackOrigin(url: String?): Boolean {
        // A null or empty URL, or one without a host, never matches.
        if (url.isNullOrEmpty()) return false
        val current = Uri.parse(url)
        val expected = Uri.parse(feedbackUrl)
        val host = current.host ?: return false
        // Scheme and host are compared ignoring case, but ports exactly: Uri.getPort returns -1
        // when no port is written, so a URL with an explicit :443 does not match one without a
        // port.
        return current.scheme.equals(expected.scheme, ignoreCase = true) &&
            host.equals(expected.host, ignoreCase = true) &&
            current.port == expected.port
    }

    private suspend fun buildAuthConfigPayload(): String {
        val authManager: AuthManager = GlobalContext.get().get()
        val envRepository: EnvRepository = GlobalContext.get().get()
        val appSettings: AppSettings = GlobalContext.get().get()
        val deviceRepository: DeviceRepository = GlobalContext.get().get()

        // A missing token is sent as an empty string rather than left out.
        val token = authManager.token.orEmpty()
        val countryCode = envRepository.select.value?.countryId.orEmpty()
        // The stored language defaults to "zh"; "zh" becomes "zh-Hans", "pt" becomes "pt-BR", and
        // any other value is sent unchanged, e.g. "en" stays "en".
        var language = appSettings.getCurrentLanguageOrDefault("zh")
        if (language == "zh") {
            language = "zh-Hans"
        } else if (language == "pt") {
            language = "pt-BR"
        }

        // Each device is reduced to three fields; if fetching the list throws, the payload is
        // still built with an empty devices list.
        val devices = try {
            deviceRepository.getDeviceList().map { device ->
                mapOf(
                    "productModel" to device.productSerialNo,
                    "productName" to device.deviceName,
                    "deviceUniqueCode" to device.deviceId,
                )
            }
        } catch (e: Exception) {
            AppLogger.error("FeedbackWebView", "Failed to get device list", e)
            emptyList()
        }

        // homePage and the two app header keys are fixed values, the same for every call.
        val payload = mapOf(
            "devices" to devices,
            "token" to token,
            "countryCode" to countryCode,
            "language" to language,
            "homePage" to "/feedback",
            "x-dratanex-app-name" to "EXAMPLE APP",
            "x-dratanex-app-serialNo" to "com.dratanex.iot.connect",
        )
        // Returned as a JSON object literal that syncAuthConfigToH5 places directly into the
        // script call.
        return Gson().toJson(payload)
    }

    /** 入站方法名白名单，按 rawName 查找 */
    private enum class BridgeMethod(val rawName: String) {
        /**
         * Each rawName must match the method string the page sends, including case.
         */
        GetAuthConfig("getAuthConfig"),
        ClosePage("closePage"),
        LogObjectKey("logObjectKey"),
        SelectFeedbackImages("selectFeedbackImages"),
        DeleteFeedbackImage("deleteFeedbackImage"),
        UploadFeedbackImages("uploadFeedbackImages"),
        RequestTokenRefresh("requestTokenRefresh"),
        ShowLoadErrorPage("showLoadErrorPage");

        companion object {
            /**
             * Maps rawName to entry; get returns null for an unknown or null name, which
             * postMessage treats as an unknown method.
             */
            private val byName = entries.associateBy { it.rawName }
            operator fun get(name: String?): BridgeMethod? = byName[name]
        }
    }

    /**
     * ALLOWED_IMAGE_TYPES is read only by the selectFeedbackImages branch.
     */
    companion object {
        /** H5 未传 accept / 空数组时的兜底 MIME */
        private val ALLOWED_IMAGE_TYPES = setOf("image/jpeg", "image/png")
    }

    /** 标记 selectFeedbackImages 是否在执行中，防止 H5 连点多次触发 pickImage 并发拉起选图面板 */
    @Volatile
    private var selectInFlight: Boolean = false

    /** 标记 H5 是否正在刷新 token，避免并发时重复发请求刷新 */
    private val tokenRefreshing = AtomicBoolean(false)
}
