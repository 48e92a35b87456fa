/*
 * Maps kind to one handler on the held BaseCommonActivity: 0 onWebsiteClick, 1 dispatchResetClick,
 * 2 onPasswordToggleClicked, 3 onPrivacyPolicyClick, and any other value onUserNameClick. The
 * activity is cast in each branch, so it must be of the class that kind expects or the click
 * throws ClassCastException.
 */
package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.iot.connect.base.BaseCommonActivity;

public final class BaseCommonActivityClickListener implements View.OnClickListener {

    public final int kind;

    public final BaseCommonActivity activity;

    public BaseCommonActivityClickListener(BaseCommonActivity baseCommonActivity, int i) {
        this.kind = i;
        this.activity = baseCommonActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((AboutActivity) this.activity).onWebsiteClick(view);
                break;
            case 1:
                ((ChangePasswordActivity) this.activity).dispatchResetClick(view);
                break;
            case 2:
                ((ForgotPasswordActivity) this.activity).onPasswordToggleClicked(view);
                break;
            case 3:
                ((InformationProtectionActivity) this.activity).onPrivacyPolicyClick(view);
                break;
            // Values below 0 or above 3 all land here.
            default:
                ((PersonalCenterActivityNew) this.activity).onUserNameClick(view);
                break;
        }
    }
}
