/*
 * Turns an image upload result into a bridge reply for the feedback page. The reply carries the
 * callbackId captured at construction so the page can match it to its request.
 */
package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.ui.user.FeedbackWebViewActivity.BridgeMethod
import com.dratanex.iot.connect.viewModel.FeedbackViewModel.UploadImageFailureReason
import com.dratanex.iot.connect.viewModel.FeedbackViewModel.UploadResult

class UploadResultHandler(
    @JvmField val activity: FeedbackWebViewActivity,
    @JvmField val callbackId: String
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        // Success replies with code 0 and the object keys under fileObjectKeys. Failure sends the
        // message with empty data and a code for each reason, for example 41006 for Network.
        // Because the inner when is an expression, a new failure reason will not compile until it
        // gets a code.
        when (val result = p1 as UploadResult) {
            is UploadResult.Success -> activity.sendBridgeResult(
                method = BridgeMethod.UploadFeedbackImages,
                code = 0,
                msg = "",
                data = mapOf("fileObjectKeys" to result.fileObjectKeys),
                callbackId = callbackId
            )

            is UploadResult.Failure -> activity.sendBridgeResult(
                method = BridgeMethod.UploadFeedbackImages,
                code = when (result.reason) {
                    UploadImageFailureReason.Upload -> 41005
                    UploadImageFailureReason.Network -> 41006
                    UploadImageFailureReason.TempExpired -> 41007
                },
                msg = result.message,
                data = emptyMap(),
                callbackId = callbackId
            )
        }
        return Unit
    }
}
