/*
 * Forwards scroll changes to the charge mode activity, so its tip shows only while the content is
 * scrolled down.
 */
package com.dratanex.iot.connect.ui.dev;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.CutProviderHolder;

public final class PB610ChargeModeScrollListener implements View.OnScrollChangeListener {
    public final PB610ChargeModeActivity activity;

    public PB610ChargeModeScrollListener(PB610ChargeModeActivity pB610ChargeModeActivity) {
        this.activity = pB610ChargeModeActivity;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only scrollY is read. A value of 0 hides the tip, and any positive value, such as 5,
        // shows it.
        this.activity.setTipVisible(scrollY > 0);
    }
}
