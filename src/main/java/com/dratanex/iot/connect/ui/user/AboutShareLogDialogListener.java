/*
 * Handles the dialog's cancel callback by dismissing the dialog, marking the About activity as
 * exporting and starting log sharing.
 */
package com.dratanex.iot.connect.ui.user;

import com.dratanex.iot.connect.ui.dialog.TipTitleDialog;

public final class AboutShareLogDialogListener implements TipTitleDialog.CancelListener {

    public final AboutActivity activity;

    public final TipTitleDialog dialog;

    public AboutShareLogDialogListener(TipTitleDialog tipTitleDialog, AboutActivity aboutActivity) {
        this.dialog = tipTitleDialog;
        this.activity = aboutActivity;
    }

    @Override
    public final void onCancel() {
        this.dialog.dismiss();
        AboutActivity aboutActivity = this.activity;
        // exporting is set before startShareLog, so it is already true while that method runs.
        aboutActivity.exporting = true;
        aboutActivity.startShareLog();
    }
}
