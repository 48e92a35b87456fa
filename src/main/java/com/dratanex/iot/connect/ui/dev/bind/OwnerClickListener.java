/*
 * Click listener that picks, by an int kind, between a retry handler on ScanDeviceActivity and a
 * static close handler on ScanTargetDevFragment.
 */
package com.dratanex.iot.connect.ui.dev.bind;

import android.view.View;

public final class OwnerClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public OwnerClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override 
    public final void onClick(View v) {
        // Kind 0 needs the owner to be a ScanDeviceActivity. Any other kind casts it to
        // ScanTargetDevFragment, so a mismatch throws ClassCastException on click.
        switch (kind) {
            case 0:
                ((ScanDeviceActivity) owner).handleScanRetryClick(v);
                break;
            default:
                ScanTargetDevFragment.handleCloseClick((ScanTargetDevFragment) owner, v);
                break;
        }
    }
}
