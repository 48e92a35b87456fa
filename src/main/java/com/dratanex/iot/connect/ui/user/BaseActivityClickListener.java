package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.iot.connect.base.BaseActivity;

/**
 * The activity must match the kind's subclass: 0 AboutActivity, 1 ConnectUsActivity, 2
 * InformationProtectionActivity, 3 LoginActivity, 4 PermissionActivity, anything else
 * RegisterActivity. A mismatch throws ClassCastException on click, not at construction.
 */
public final class BaseActivityClickListener implements View.OnClickListener {

    public final int kind;

    public final BaseActivity activity;

    public BaseActivityClickListener(BaseActivity baseActivity, int i) {
        this.kind = i;
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AboutActivity.onVersionItemClick((AboutActivity) this.activity, view);
                break;
            case 1:
                ConnectUsActivity.onBackClick((ConnectUsActivity) this.activity, view);
                break;
            case 2:
                InformationProtectionActivity.onWithdrawAgreeClick((InformationProtectionActivity) this.activity, view);
                break;
            case 3:
                LoginActivity.onActivityViewClick((LoginActivity) this.activity, view);
                break;
            case 4:
                PermissionActivity.onActivityViewClick((PermissionActivity) this.activity, view);
                break;
            default:
                RegisterActivity.onActivityViewClick((RegisterActivity) this.activity, view);
                break;
        }
    }
}
