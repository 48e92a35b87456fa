/*
 * Routes a woven call to one of two click handlers by kind, casting the args array by position,
 * and returns null in both cases.
 */
package com.dratanex.uikit.dialog;

import android.view.View;

/** Dispatches woven click handlers of dialog interaction points. */
public final class DialogAopInvoker implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
    public final int kind;

    public DialogAopInvoker(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object self, Object[] args) {
        switch (this.kind) {
            case 0:
                // Kind 0 expects args as sheet, item row and clicked view; any other kind expects
                // dialog and clicked view.
                UActionSheet.ItemViewHolder.bind$lambda$0((UActionSheet) args[0], (UActionSheet.SheetRow.ItemRow) args[1], (View) args[2]);
                break;
            default:
                com.dratanex.uikit.dialog.UCustomDialog.configureButtons$lambda$6((UCustomDialog) args[0], (View) args[1]);
                break;
        }
        return null;
    }
}
