package com.dratanex.iot.connect.ui.dev;

import android.view.View;

/**
 * Sends a click to one of five PB610 activities, chosen by id. Id 0 goes to charge mode, 1 to the
 * detail entry, 2 to factory test, 3 to the light text colour option in screen settings, and any
 * other id to the settings option handler. The cast in each branch requires the stored activity to
 * match its id.
 */
public final class PB610SettingsClickListener implements View.OnClickListener {
    public final int id;
    public final PB610BaseActivity activity;

    public PB610SettingsClickListener(PB610BaseActivity pB610BaseActivity, int id) {
        this.id = id;
        this.activity = pB610BaseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ((PB610ChargeModeActivity) this.activity).onChargeModeClick(view);
                return;
            case 1:
                ((PB610DetailActivity) this.activity).onDetailEntryClick(view);
                return;
            case 2:
                ((PB610FactoryTestActivity) this.activity).onFactoryTestClick(view);
                return;
            case 3:
                ((PB610ScreenSettingsActivity) this.activity).onTextColorLightClick(view);
                return;
            default:
                ((PB610SettingsActivity) this.activity).onSettingsOptionClick(view);
                return;
        }
    }
}
