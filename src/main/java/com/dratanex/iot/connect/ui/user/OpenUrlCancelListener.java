package com.dratanex.iot.connect.ui.user;

import android.content.Intent;
import android.net.Uri;

import com.dratanex.iot.connect.ui.dialog.TipTitleDialog;

/**
 * The dialog's cancel action opens the stored URL with a VIEW intent.
 */
public final class OpenUrlCancelListener implements TipTitleDialog.CancelListener {
    public final ConnectUsActivity arg$0;
    public final String arg$1;
    public final TipTitleDialog arg$2;

    public OpenUrlCancelListener(TipTitleDialog tipTitleDialog, String url, ConnectUsActivity connectUsActivity) {
        this.arg$2 = tipTitleDialog;
        this.arg$1 = url;
        this.arg$0 = connectUsActivity;
    }

    @Override
    public final void onCancel() {
        // The dialog is dismissed before the activity is started.
        this.arg$2.dismiss();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.arg$1));
        this.arg$0.startActivity(intent);
    }
}
