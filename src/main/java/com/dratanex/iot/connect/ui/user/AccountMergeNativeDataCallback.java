/*
 * Casts each WebView script result to String and hands it to
 * AccountMergeWebActivity$postNativeData$1.noOpCallback.
 */
package com.dratanex.iot.connect.ui.user;

import android.webkit.ValueCallback;

public final class AccountMergeNativeDataCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object obj) {
        AccountMergeWebActivity$postNativeData$1.noOpCallback((String) obj);
    }
}
