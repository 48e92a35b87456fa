package com.dratanex.uikit.dialog;

import android.view.View;

/** Click listener that forwards clicks back to the dialog. */
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final UCustomDialog dialog;

    public DialogClickListener(UCustomDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    /**
     * Forwards the click to the custom dialog's positive handler or the input dialog's confirm handler.
     *
     * @param view the clicked view.
     */
    @Override
    public final void onClick(View view) {
        // Kind 0 calls the positive handler; any other kind casts the dialog to UInputDialog, so
        // that kind must be built with one.
        switch (this.kind) {
            case 0:
                UCustomDialog.onPositiveClick(dialog, view);
                break;
            default:
                UInputDialog.onConfirmClick((UInputDialog) this.dialog, view);
        }
    }
}
