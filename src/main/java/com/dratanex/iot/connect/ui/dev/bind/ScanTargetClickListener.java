/*
 * Click listener for a ScanTargetDevFragment. Kind 0 calls its static help handler; any other kind
 * calls its static manual-add handler.
 */
package com.dratanex.iot.connect.ui.dev.bind;

import android.view.View;

public final class ScanTargetClickListener implements View.OnClickListener {
    public final ScanTargetDevFragment fragment;
    public final int kind;

    public ScanTargetClickListener(ScanTargetDevFragment scanTargetDevFragment, int kind) {
        this.kind = kind;
        this.fragment = scanTargetDevFragment;
    }

    @Override 
    public final void onClick(View v) {
        // Both handlers are static and receive the fragment explicitly, together with the clicked
        // View.
        switch (kind) {
            case 0:
                ScanTargetDevFragment.handleHelpClick(fragment, v);
                break;
            default:
                ScanTargetDevFragment.handleManualAddClick(fragment, v);
                break;
        }
    }
}
