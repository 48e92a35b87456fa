/*
 * Click listener that serves four handlers picked by kind. It casts the captured target and arg to
 * the handler's types and passes them with the clicked view.
 */
package com.dratanex.iot.connect.adapter;

import android.view.View;

import com.dratanex.care.domain.model.WifiInfo;
import com.dratanex.iot.connect.bridge.WebViewErrorHelper;

import devicecard.DeviceItem;

import kotlin.jvm.functions.Function1;

public final class MultiClickListener implements View.OnClickListener {
    public final Object arg;

    public final int kind;

    public final Object target;

    public MultiClickListener(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 and 1 both take a DeviceItem but go to different adapters. Any value other than
        // 0 to 2 reaches the default, where target must be a Function1 and arg a String for
        // WebViewErrorHelper.
        switch (this.kind) {
            case 0:
                DeviceBigCardAdapter.onCardClick((DeviceBigCardAdapter) this.target, (DeviceItem) this.arg, view);
                return;
            case 1:
                DeviceListAdapter.onItemClick((DeviceListAdapter) this.target, (DeviceItem) this.arg, view);
                return;
            case 2:
                WifiListAdapter.onWifiItemClick((WifiListAdapter) this.target, (WifiInfo) this.arg, view);
                return;
            default:
                WebViewErrorHelper.showSceneErrorView((Function1) this.target, (String) this.arg, view);
                return;
        }
    }
}
