package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.iot.connect.base.BaseActivity;

/**
 * Click handler over BaseActivity subclasses (RegisterActivity is not a BaseCommonActivity here).
 * Ids 0 to 3 map to ChangePassword, ForgotPassword, InformationProtection and
 * PersonalCenterActivityNew, and the activity must be the matching class.
 */
public final class BaseCommonClickListener implements View.OnClickListener {
    public final int id;
    public final BaseActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ((ChangePasswordActivity) this.activity).onPasswordToggleClick(view);
                return;
            case 1:
                ((ForgotPasswordActivity) this.activity).onSendCodeClicked(view);
                return;
            case 2:
                ((InformationProtectionActivity) this.activity).onCollectionListClick(view);
                return;
            case 3:
                ((PersonalCenterActivityNew) this.activity).onCancelAccountClick(view);
                return;
            // Any id above 3 assumes a RegisterActivity.
            default:
                ((RegisterActivity) this.activity).getEnvDialogController().show();
                return;
        }
    }

    public BaseCommonClickListener(BaseActivity baseCommonActivity, int id) {
        this.id = id;
        this.activity = baseCommonActivity;
    }
}
