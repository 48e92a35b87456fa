/*
 * Click listener that picks, by an int kind, between the empty-state handler of ScanDeviceActivity
 * and the static rescan handler of ScanTargetDevFragment.
 */
package com.dratanex.iot.connect.ui.dev.bind;

import android.view.View;

public final class OwnerClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public OwnerClickListener2(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override 
    public final void onClick(View v) {
        // The owner's type must match the kind. Any non-zero kind is treated as the fragment case.
        switch (kind) {
            case 0:
                ((ScanDeviceActivity) owner).handleScanEmptyClick(v);
                break;
            default:
                ScanTargetDevFragment.handleRescanClick((ScanTargetDevFragment) owner, v);
                break;
        }
    }
}
