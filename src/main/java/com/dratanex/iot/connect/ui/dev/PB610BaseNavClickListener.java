/*
 * Sends a view click to one of three PB610 activities, chosen by id. Id 0 is the back action in
 * the log record screen, id 1 is orientation-up in screen settings, and any other id is
 * onSetupClick0 in settings. The stored activity must match the type that id casts to.
 */
package com.dratanex.iot.connect.ui.dev;

import android.view.View;

public final class PB610BaseNavClickListener implements View.OnClickListener {
    public final int id;
    public final PB610BaseActivity activity;

    public PB610BaseNavClickListener(PB610BaseActivity pB610BaseActivity, int id) {
        this.id = id;
        this.activity = pB610BaseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ((PB610LogRecordActivity) this.activity).onBackClicked(view);
                return;
            case 1:
                ((PB610ScreenSettingsActivity) this.activity).onOrientationUpClick(view);
                return;
            default:
                ((PB610SettingsActivity) this.activity).onSetupClick0(view);
                return;
        }
    }
}
