/*
 * View.OnClickListener that lets one class serve four click handlers. The constructor captures a
 * kind and two objects. onClick casts those objects and forwards them, with the clicked view, to a
 * static handler chosen by kind.
 */
package com.dratanex.iot.connect.adapter;

import android.view.View;

import androidx.compose.runtime.i1_2;

import actionsheet.UActionSheetBinding;

import com.dratanex.iot.connect.ui.demo.OnClickDemoScreenKt;
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity;
import com.dratanex.permission.ui.internal.PermissionRationaleDialog;

import kotlin.Pair;

import model.DeviceItem;

public final class ActionClickListener implements View.OnClickListener {
    public final Object arg;

    public final int kind;

    public final Object target;

    public ActionClickListener(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 to 2 each have a case, and any other value takes the default. The default
        // expects the UActionSheetBinding as target and the PermissionRationaleDialog as arg.
        // Types that don't match the chosen branch throw ClassCastException.
        switch (this.kind) {
            case 0:
                DeviceBigCardAdapter.onCardButtonClick((DeviceBigCardAdapter) this.target, (DeviceItem) this.arg, view);
                return;
            case 1:
                OnClickDemoScreenKt.onButtonClick((StringBuilder) this.target, (i1_2) this.arg, view);
                return;
            case 2:
                PB610DetailActivity.onMenuItemClick((PB610DetailActivity) this.target, (Pair) this.arg, view);
                return;
            default:
                PermissionRationaleDialog.onCancelClick((UActionSheetBinding) this.target, (PermissionRationaleDialog) this.arg, view);
                return;
        }
    }
}
