/*
 * Casts each WebView script result to String and passes it to
 * FeedbackWebViewActivity$postNativeData$1.ignoreResult.
 */
package com.dratanex.iot.connect.ui.user;

import android.webkit.ValueCallback;

public final class FeedbackNativeDataCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object obj) {
        FeedbackWebViewActivity$postNativeData$1.ignoreResult((String) obj);
    }
}
