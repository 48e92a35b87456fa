package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.iot.connect.base.BaseActivity;

/**
 * Click handler shared by several activities. The id given at construction picks which activity's
 * handler runs, and arg$0 must be that activity or the cast throws.
 */
public final class ActivityBackClickListener implements View.OnClickListener {
    public final int $id;
    public final BaseActivity arg$0;

    @Override
    public final void onClick(View view) {
        switch (this.$id) {
            case 0:
                ((CancelWithdrawActivity) this.arg$0).onSendClick();
                return;
            case 1:
                this.arg$0.finish();
                return;
            case 2:
                this.arg$0.finish();
                return;
            // Every id above 2 lands here, so arg$0 must then be a RegisterActivity.
            default:
                this.arg$0.finish();
                return;
        }
    }

    public ActivityBackClickListener(BaseActivity baseActivity, int i) {
        this.$id = i;
        this.arg$0 = baseActivity;
    }
}
