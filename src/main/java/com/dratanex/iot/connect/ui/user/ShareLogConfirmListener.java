package com.dratanex.iot.connect.ui.user;

import com.dratanex.iot.connect.ui.dialog.TipTitleDialog;

/**
 * The dialog's cancel action starts sharing the log.
 */
public final class ShareLogConfirmListener implements TipTitleDialog.CancelListener {
    public final ConnectUsActivity arg$0;
    public final TipTitleDialog arg$1;

    public ShareLogConfirmListener(TipTitleDialog tipTitleDialog, ConnectUsActivity connectUsActivity) {
        this.arg$1 = tipTitleDialog;
        this.arg$0 = connectUsActivity;
    }

    @Override
    public final void onCancel() {
        this.arg$1.dismiss();
        ConnectUsActivity connectUsActivity = this.arg$0;
        // startShareLog sets the exporting flag before its coroutine starts.
        connectUsActivity.startShareLog();
    }
}
