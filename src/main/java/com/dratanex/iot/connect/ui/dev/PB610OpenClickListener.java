/*
 * Sends a click to a PB610 activity, chosen by id. Id 0 unbinds the device on the detail screen,
 * id 1 is back on screen settings, and any other id calls onSetupClick2 on settings. The cast in
 * each branch requires the activity to match the id.
 */
package com.dratanex.iot.connect.ui.dev;

import android.view.View;

public final class PB610OpenClickListener implements View.OnClickListener {
    public final int id;
    public final PB610BaseActivity activity;

    public PB610OpenClickListener(PB610BaseActivity pB610BaseActivity, int id) {
        this.id = id;
        this.activity = pB610BaseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ((PB610DetailActivity) this.activity).onUnbindClick(view);
                return;
            case 1:
                ((PB610ScreenSettingsActivity) this.activity).onBackClick(view);
                return;
            default:
                ((PB610SettingsActivity) this.activity).onSetupClick2(view);
                return;
        }
    }
}
