package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.iot.connect.base.BaseActivity;

/**
 * Click handler shared by several activities. The id given at construction picks which activity's
 * handler runs, and the activity must be that one or the cast throws.
 */
public final class ActivityBackClickListener implements View.OnClickListener {
    public final int id;
    public final BaseActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ((CancelWithdrawActivity) this.activity).onSendClick();
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                this.activity.finish();
                return;
            // Every id above 2 lands here, so the activity must then be a RegisterActivity.
            default:
                this.activity.finish();
                return;
        }
    }

    public ActivityBackClickListener(BaseActivity baseActivity, int id) {
        this.id = id;
        this.activity = baseActivity;
    }
}
