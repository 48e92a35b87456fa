/*
 * A Runnable that opens a URL from AccountMergeWebActivity using an android.intent.action.VIEW
 * intent. When the URL is blank or the activity cannot be started, it logs under the
 * AccountWebView tag instead of throwing.
 */
package com.dratanex.iot.connect.ui.user;

import android.content.Intent;
import android.net.Uri;

import com.dratanex.log.LogLevel;

import logging.AppLogger;

import logutil.ErrorLog;

public final class AccountMergeOpenLinkTask implements Runnable {

    public final AccountMergeWebActivity activity;

    public final String url;

    public AccountMergeOpenLinkTask(AccountMergeWebActivity accountMergeWebActivity, String str) {
        this.activity = accountMergeWebActivity;
        this.url = str;
    }

    @Override
    public final void run() {
        AccountMergeWebActivity accountMergeWebActivity = this.activity;
        String str = this.url;
        int i = 0;
        // When T0 returns true for the url, the task only logs and returns, and no intent is
        // built.
        if (kotlin.text.r_2.T0(str)) {
            AppLogger.log("AccountWebView", "openExternalLink url is blank", null);
            return;
        }
        try {
            accountMergeWebActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
        } catch (Exception exception) {
            LogLevel level = AppLogger.level;
            ErrorLog.logWithPrefix("openExternalLink failed: ", exception.getMessage(), "AccountWebView", null);
        }
    }
}
