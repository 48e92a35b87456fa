/*
 * Sends a view click to one of three PB610 activities, chosen by id. Id 0 goes to charge mode's
 * finishOnClick, id 1 to the dark text colour option in screen settings, and any other id to
 * onSetupClick4 in settings. The stored activity must be the type its id casts to.
 */
package com.dratanex.iot.connect.ui.dev;

import android.view.View;

public final class PB610ActionClickListener implements View.OnClickListener {
    public final int id;
    public final PB610BaseActivity activity;

    public PB610ActionClickListener(PB610BaseActivity pB610BaseActivity, int id) {
        this.id = id;
        this.activity = pB610BaseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ((PB610ChargeModeActivity) this.activity).finishOnClick(view);
                return;
            case 1:
                ((PB610ScreenSettingsActivity) this.activity).onTextColorDarkClick(view);
                return;
            default:
                ((PB610SettingsActivity) this.activity).onSetupClick4(view);
                return;
        }
    }
}
