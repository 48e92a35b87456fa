/*
 * Completes an avatar update request. On failure the wrapper gets the SDK error; on a response the
 * new image is stored in IoTUserInfoCenter and passed back to the wrapper.
 */
package com.ixleto.iot.appsdk.libaccount

import android.text.TextUtils
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper

class OpenAccountUpdateHeadImgCallback(private val wrapper: OnResultListenerWrapper<String>,
                                        private val headImage: String
): IoTCallback {

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        wrapper.onError(exception)
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        // An empty headImage leaves the stored avatar untouched but is still reported to the
        // wrapper as the result.
        if (!TextUtils.isEmpty(headImage)) {
            IoTUserInfoCenter.headImage = headImage
        }
        wrapper.onResult(headImage)
    }
}
