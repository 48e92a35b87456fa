/*
 * Sends a click on the detail screen to one of two handlers, chosen by id. Id 0 calls
 * onConnectedActionClick, and any other value calls onBitmapWarningMacClick. Both handlers belong
 * to the one detail activity held here.
 */
package com.dratanex.iot.connect.ui.dev;

import android.view.View;

public final class PB610DetailSecondaryClickListener implements View.OnClickListener {
    public final int id;
    public final PB610DetailActivity activity;

    public PB610DetailSecondaryClickListener(PB610DetailActivity pB610DetailActivity, int id) {
        this.id = id;
        this.activity = pB610DetailActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                this.activity.onConnectedActionClick(view);
                return;
            default:
                this.activity.onBitmapWarningMacClick(view);
                return;
        }
    }
}
