/*
 * Holds the reply to a batch event-thumbnail request: an overall code and message, plus data that
 * splits events into those that got a file URL and those that failed with their own code and
 * message.
 */
package com.ixleto.iot.appsdk.libplayback.callback

import android.text.TextUtils

class EventThumbnailBatchResult {
    var code: Int = 0
    var msg: String? = null

    var data: BeanData? = null

    class BeanData {
        var successEvents: List<SuccessEvents>? = null
        var errorEvents: List<ErrorEvents>? = null
    }

    class SuccessEvents {
        var eventId: String? = null
            get() = if (!TextUtils.isEmpty(null)) {
                "null_null"
            } else {
                field
            }

        var fileUrl: String? = null
    }

    class ErrorEvents {
        var eventId: String? = null
            get() = if (!TextUtils.isEmpty(null)) {
                "null_null"
            } else {
                field
            }

        /**
         * Per-event error, separate from the outer code.
         */
        var code: Int = 0
        var msg: String? = null
    }
}
