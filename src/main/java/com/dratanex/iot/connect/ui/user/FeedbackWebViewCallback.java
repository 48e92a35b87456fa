package com.dratanex.iot.connect.ui.user;

import android.webkit.ValueCallback;

import java.util.Set;

/**
 * A WebView ValueCallback whose onReceiveValue only reads FeedbackWebViewActivity's
 * ALLOWED_IMAGE_TYPES set.
 */
public final class FeedbackWebViewCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object obj) {
        Set<String> set = FeedbackWebViewActivity.ALLOWED_IMAGE_TYPES;
    }
}
