/*
 * View.OnClickListener shared by five click handlers. Kind selects the handler, and target and arg
 * are cast to that handler's types and passed along with the clicked view.
 */
package com.dratanex.iot.connect.adapter;

import android.view.View;

import androidx.compose.runtime.MutableState;

import databinding.UActionSheetBinding;

import com.dratanex.iot.connect.ui.demo.OnClickDemoScreenKt;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.BaseBleDeviceSetupFragment;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.ResultCallback;
import com.dratanex.permission.ui.internal.PermissionRationaleDialog;

import devicecard.DeviceItem;

public final class ItemClickListener implements View.OnClickListener {
    /**
     * Second captured object. Its type depends on kind: for example a DeviceItem, a view holder or
     * a ResultCallback.
     */
    public final Object arg;

    public final int kind;

    /**
     * First captured object, cast according to kind. For the default kind it is the
     * UActionSheetBinding rather than an adapter or fragment.
     */
    public final Object target;

    public ItemClickListener(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 to 3 have cases, and any other value takes the default. Wrong types for the
        // chosen kind throw ClassCastException.
        switch (this.kind) {
            case 0:
                DeviceBigCardAdapter.onCardMenuClick((DeviceBigCardAdapter) this.target, (DeviceItem) this.arg, view);
                return;
            case 1:
                SingleSelectAdapter.onItemClick((SingleSelectAdapter) this.target, (SingleSelectAdapter.SingleSelectViewHolder) this.arg, view);
                return;
            case 2:
                OnClickDemoScreenKt.onViewClick((StringBuilder) this.target, (MutableState) this.arg, view);
                return;
            case 3:
                BaseBleDeviceSetupFragment.onResultActionClick((BaseBleDeviceSetupFragment) this.target, (ResultCallback) this.arg, view);
                return;
            default:
                PermissionRationaleDialog.onConfirmClick((UActionSheetBinding) this.target, (PermissionRationaleDialog) this.arg, view);
                return;
        }
    }
}
