/*
 * Routes clicks to one of four static handlers by kind, casting the untyped target to match: 0
 * passes a ButtonModel to helpButtonClick, 1 a BottomWifiListDialog to onDismissClick, 2 a
 * FindTargetDevFragment to onRetryClick, and any other kind a WifiConfigFragment to
 * onClickShowWifiList.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup;

import android.view.View;

import model.ButtonModel;

public final class SwitchClickListener implements android.view.View.OnClickListener{
    public SwitchClickListener(Object obj, int kind) {
        this.kind = kind; this.target = obj;
    }

    @Override
    public final void onClick(View view){
        switch(kind){
            case 0:
                BaseBleDeviceSetupFragment.helpButtonClick((ButtonModel) target, view);
                break;
            case 1:
                BottomWifiListDialog.onDismissClick((BottomWifiListDialog) target, view);
                break;
            case 2:
                FindTargetDevFragment.onRetryClick((FindTargetDevFragment) target, view);
                break;
            default:
                WifiConfigFragment.onClickShowWifiList((WifiConfigFragment) target, view);
        }
    }
    public final int kind;
    public final Object target;
}
