/*
 * Routes a click to a handler on the held activity, chosen by kind from 0 to 4, with any other
 * value treated as a RegisterActivity. Each branch casts the BaseActivity to the subclass for that
 * kind. Building this listener with a mismatched kind and activity therefore throws
 * ClassCastException on click.
 */
package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.iot.connect.base.BaseActivity;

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
                ((AboutActivity) this.activity).onVersionItemClick(view);
                break;
            case 1:
                ((ConnectUsActivity) this.activity).onBackClick(view);
                break;
            case 2:
                ((InformationProtectionActivity) this.activity).onWithdrawAgreeClick(view);
                break;
            case 3:
                ((LoginActivity) this.activity).onSendCodeClicked();
                break;
            case 4:
                ((PermissionActivity) this.activity).onActivityViewClick(view);
                break;
            default:
                ((RegisterActivity) this.activity).onSendCodeClicked();
                break;
        }
    }
}
