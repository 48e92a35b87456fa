/*
 * Click listener bound to a ScanDeviceActivity. Kind 0 opens the help-link handler; every other
 * kind goes to the no-permission handler.
 */
package com.dratanex.iot.connect.ui.dev.bind;

import android.view.View;

public final class ScanDeviceSecondaryClickListener implements View.OnClickListener {
    public final ScanDeviceActivity activity;
    public final int kind;

    public ScanDeviceSecondaryClickListener(ScanDeviceActivity scanDeviceActivity, int kind) {
        this.kind = kind;
        this.activity = scanDeviceActivity;
    }

    @Override 
    public final void onClick(View v) {
        // Only kind 0 is special. Any other value, not just 1, selects the no-permission path.
        switch (kind) {
            case 0:
                activity.handleHelpLinkClick(v);
                break;
            default:
                activity.handleNoPermissionClick(v);
                break;
        }
    }
}
