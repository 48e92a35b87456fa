/*
 * Click listener bound to a ScanDeviceActivity. Kind 0 forwards to the missing-location-permission
 * handler; every other kind forwards to the refresh handler.
 */
package com.dratanex.iot.connect.ui.dev.bind;

import android.view.View;

public final class ScanDeviceClickListener implements View.OnClickListener {
    public final ScanDeviceActivity activity;
    public final int kind;

    public ScanDeviceClickListener(ScanDeviceActivity scanDeviceActivity, int kind) {
        this.kind = kind;
        this.activity = scanDeviceActivity;
    }

    @Override 
    public final void onClick(View v) {
        // The clicked View is passed through unchanged to whichever activity handler the kind
        // selects.
        switch (kind) {
            case 0:
                activity.handleNoLocationPermissionClick(v);
                break;
            default:
                activity.handleRefreshClick(v);
                break;
        }
    }
}
