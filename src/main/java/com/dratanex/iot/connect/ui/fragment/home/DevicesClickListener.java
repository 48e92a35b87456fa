/*
 * Forwards every click to the static DevicesFragment.onBigCardEmptyClick, passing the clicked view
 * along.
 */
package com.dratanex.iot.connect.ui.fragment.home;

import android.view.View;

public final class DevicesClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        DevicesFragment.onBigCardEmptyClick(view);
    }
}
