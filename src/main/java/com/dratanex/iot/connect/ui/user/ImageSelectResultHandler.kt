/*
 * Turns the outcome of preparing a feedback image into a reply on the web bridge for the
 * SelectFeedbackImages method, tagged with the callback id captured at construction. Each
 * PrepareResult case logs, then sends one result through the activity's sendBridgeResult. Success
 * sends code 0 with the temp image id and base64 data. A rejection or a failure sends a nonzero
 * code, the message and an empty data map.
 */
package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.viewModel.FeedbackViewModel
import logging.AppLogger

class ImageSelectResultHandler(
    private val activity: FeedbackWebViewActivity,
    private val callbackId: String,
) : (FeedbackViewModel.PrepareResult) -> Unit {

    override fun invoke(prepared: FeedbackViewModel.PrepareResult) {
        when (prepared) {
            is FeedbackViewModel.PrepareResult.Success -> {
                // Only the id is logged; the base64 payload is kept out of the log.
                AppLogger.i("FeedbackWebView", "select: success tempImageId=${prepared.image.imageId}")
                activity.sendBridgeResult(
                    method = FeedbackWebViewActivity.BridgeMethod.SelectFeedbackImages,
                    code = 0,
                    msg = "",
                    data = mapOf(
                        "tempImageId" to prepared.image.imageId,
                        "base64" to prepared.image.base64,
                    ),
                    callbackId = callbackId,
                )
            }
            is FeedbackViewModel.PrepareResult.Rejected -> {
                AppLogger.i(
                    "FeedbackWebView",
                    "select: rejected reason=${prepared.reason} msg=${prepared.message}",
                )
                activity.sendBridgeResult(
                    method = FeedbackWebViewActivity.BridgeMethod.SelectFeedbackImages,
                    code = when (prepared.reason) {
                        FeedbackViewModel.ImageRejectReason.UnsupportedFormat -> 41003
                        FeedbackViewModel.ImageRejectReason.OversizeFile -> 41004
                        FeedbackViewModel.ImageRejectReason.DecodeFailure -> 41002
                    },
                    msg = prepared.message,
                    data = emptyMap(),
                    callbackId = callbackId,
                )
            }
            is FeedbackViewModel.PrepareResult.Failure -> {
                AppLogger.w("FeedbackWebView", "select: failure msg=${prepared.message}", null)
                // A general failure reuses 41002, the same code as a decode rejection, so the page
                // can only tell them apart by the message.
                activity.sendBridgeResult(
                    method = FeedbackWebViewActivity.BridgeMethod.SelectFeedbackImages,
                    code = 41002,
                    msg = prepared.message,
                    data = emptyMap(),
                    callbackId = callbackId,
                )
            }
        }
    }
}
