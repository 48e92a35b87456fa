package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.commonui.utils.Permission;
import com.dratanex.iot.connect.base.BaseActivity;

/**
 * Click handler shared by four activities. The id fixed at construction selects the handler, and
 * the activity must be the class that case casts to or a ClassCastException follows.
 */
public final class ActivityActionClickListener implements View.OnClickListener {
    public final int id;
    public final BaseActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ((ChangePasswordActivity) this.activity).onSendCodeClick(view);
                return;
            case 1:
                ((InformationProtectionActivity) this.activity).onUserAgreementClick(view);
                return;
            case 2:
                ((LoginActivity) this.activity).onForgotPasswordClick(view);
                return;
            // Ids 3 and above all land here and expect a PermissionActivity.
            default:
                ((PermissionActivity) this.activity).onPermissionClick(Permission.Location);
                return;
        }
    }

    public ActivityActionClickListener(BaseActivity baseActivity, int id) {
        this.id = id;
        this.activity = baseActivity;
    }
}
