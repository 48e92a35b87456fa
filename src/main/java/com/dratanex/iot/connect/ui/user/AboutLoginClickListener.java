/*
 * Sends a click to AboutActivity.onShareLogClick when kind is 0, and to LoginActivity.onViewClick
 * for every other kind.
 */
package com.dratanex.iot.connect.ui.user;

import android.view.View;

public final class AboutLoginClickListener implements View.OnClickListener {

    public final int kind;

    public AboutLoginClickListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AboutActivity.onShareLogClick(view);
                break;
            // Negative and larger kinds also land here.
            default:
                LoginActivity.onViewClick(view);
                break;
        }
    }
}
