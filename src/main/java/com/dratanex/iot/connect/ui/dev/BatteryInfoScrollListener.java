/*
 * Forwards scroll changes of a view to the battery info activity. The activity's loading indicator
 * shows once the content is scrolled down from the top.
 */
package com.dratanex.iot.connect.ui.dev;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.CutProviderHolder;

public final class BatteryInfoScrollListener implements View.OnScrollChangeListener {
    public final PB610BatteryInfoActivity activity;

    public BatteryInfoScrollListener(PB610BatteryInfoActivity pB610BatteryInfoActivity) {
        this.activity = pB610BatteryInfoActivity;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only the new vertical offset is read. A scrollY of 0 passes false, and any positive
        // value, such as 1, passes true.
        this.activity.setLoadingVisible(scrollY > 0);
    }
}
