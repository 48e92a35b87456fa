package com.dratanex.uikit.dialog;

import android.content.DialogInterface;

/** Cancel listener that forwards dialog cancellation to the dialog's result. */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final BaseDialogFragment dialog;

    public DialogCancelListener(BaseDialogFragment dialog) {
        this.dialog = dialog;
    }

    /** Sends a new loading-state result to the dialog. */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Every cancel sends a new LoadingState, even if one was sent before.
        DialogState.LoadingState result = new DialogState.LoadingState<>();
        dialog.sendResult(result);
    }
}
