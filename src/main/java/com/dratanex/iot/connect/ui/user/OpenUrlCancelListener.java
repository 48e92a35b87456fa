/*
 * Dialog callback for ConnectUsActivity that closes the tip dialog and opens the stored URL with
 * an ACTION_VIEW intent.
 */
package com.dratanex.iot.connect.ui.user;

import android.content.Intent;
import android.net.Uri;

import com.dratanex.iot.connect.ui.dialog.TipTitleDialog;

public final class OpenUrlCancelListener implements TipTitleDialog.CancelListener {
    public final ConnectUsActivity activity;
    public final String url;
    public final TipTitleDialog dialog;

    public OpenUrlCancelListener(TipTitleDialog tipTitleDialog, String url, ConnectUsActivity connectUsActivity) {
        this.dialog = tipTitleDialog;
        this.url = url;
        this.activity = connectUsActivity;
    }

    @Override
    public final void onCancel() {
        this.dialog.dismiss();
        // Uri.parse does not validate the string. If no installed app handles the intent,
        // Android's startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
        this.activity.startActivity(intent);
    }
}
