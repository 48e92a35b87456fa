/*
 * Handles the WebView's file-input requests for the feedback page. It keeps the page's callback on
 * the activity, then opens either a chooser built from the page's own parameters or the activity's
 * gallery picker. Whatever path returns the pick has to answer activity.filePathCallback. On any
 * exception here, the callback is answered with null and cleared instead.
 */
package com.dratanex.iot.connect.ui.user

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dratanex.iot.connect.R
import com.dratanex.log.LogLevel
import logutil.ErrorLog
import logging.AppLogger

/**
 * FeedbackWebViewActivity 的 WebChromeClient
 */
class FeedbackWebChromeClient(val activity: FeedbackWebViewActivity) : WebChromeClient() {
    /**
     * 处理文件选择请求
     * 优先使用 H5 指定的文件选择方式
     * 如果 H5 没有指定，则使用系统默认的文件/图片选择
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri?>?>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // 取消之前的回调
        activity.filePathCallback?.onReceiveValue(null)
        // Stored before any picker opens, so a result arriving later finds this callback and not
        // the one just answered with null.
        activity.filePathCallback = filePathCallback

        try {
            // 尝试从 H5 传来的参数创建 Intent
            val intent = fileChooserParams?.createIntent()
            if (intent != null) {
                // H5 指定了文件选择方式，使用 H5 的配置
                val chooserIntent = Intent.createChooser(
                    intent,
                    activity.getString(R.string.str100000000000258)
                )
                // 文件选择请求码
                activity.startActivityForResult(chooserIntent, 2001)
            } else {
                // 没有指定 Intent，只能使用系统默认 (图片)
                activity.imagePickerHelper.pickFromGallery()
            }
            // Returning true tells the WebView that this client now owns the callback and will
            // call onReceiveValue later.
            return true
        } catch (e: Exception) {
            val logLevel: LogLevel = AppLogger.level
            ErrorLog.logError("onShowFileChooser error: ", e.message, "FeedbackWebView", null)
            activity.filePathCallback?.onReceiveValue(null)
            activity.filePathCallback = null
            return true
        }
    }
}
