/*
 * Forwards scroll changes to the settings activity, so a section shows once the content leaves the
 * top.
 */
package com.dratanex.iot.connect.ui.dev;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.CutProviderHolder;

public final class PB610SettingsScrollListener implements View.OnScrollChangeListener {
    public final PB610SettingsActivity activity;

    public PB610SettingsScrollListener(PB610SettingsActivity pB610SettingsActivity) {
        this.activity = pB610SettingsActivity;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only the new vertical offset counts. 0 hides the section, and any value above 0 shows
        // it.
        this.activity.setSectionVisible(scrollY > 0);
    }
}
