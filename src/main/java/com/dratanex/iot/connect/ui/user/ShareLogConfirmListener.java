/*
 * Dialog callback for ConnectUsActivity that closes the tip dialog, then begins log sharing.
 */
package com.dratanex.iot.connect.ui.user;

import com.dratanex.iot.connect.ui.dialog.TipTitleDialog;

public final class ShareLogConfirmListener implements TipTitleDialog.CancelListener {
    public final ConnectUsActivity activity;
    public final TipTitleDialog dialog;

    public ShareLogConfirmListener(TipTitleDialog tipTitleDialog, ConnectUsActivity connectUsActivity) {
        this.dialog = tipTitleDialog;
        this.activity = connectUsActivity;
    }

    @Override
    public final void onCancel() {
        // The dialog is dismissed before startShareLog runs, so it is closed by the time sharing
        // begins.
        this.dialog.dismiss();
        // startShareLog sets the exporting flag before its coroutine starts.
        this.activity.startShareLog();
    }
}
