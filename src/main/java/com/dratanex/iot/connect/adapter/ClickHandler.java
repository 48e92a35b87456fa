/*
 * Click listener that carries a kind and two objects. It forwards them, with the clicked view,
 * either to a DeviceBigCardAdapter card-action handler or to a CommonEditNewDialog handler.
 */
package com.dratanex.iot.connect.adapter;

import android.view.View;

import com.dratanex.iot.connect.ui.dialog.CommonEditNewDialog;

import devicecard.DeviceItem;

public final class ClickHandler implements View.OnClickListener {
    public final Object arg;

    public final int kind;

    public final Object target;

    public ClickHandler(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 expects a DeviceBigCardAdapter and a DeviceItem. Any other kind expects the
        // dialog as target and a View as arg.
        switch (this.kind) {
            case 0:
                DeviceBigCardAdapter.onCardActionClick((DeviceBigCardAdapter) this.target, (DeviceItem) this.arg, view);
                return;
            default:
                CommonEditNewDialog.onViewClick((CommonEditNewDialog) this.target, (View) this.arg, view);
                return;
        }
    }
}
