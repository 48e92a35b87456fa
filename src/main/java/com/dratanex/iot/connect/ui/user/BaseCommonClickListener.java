package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.iot.connect.base.BaseActivity;

/**
 * Click handler over BaseActivity subclasses (RegisterActivity is not a BaseCommonActivity here).
 * Ids 0 to 3 map to ChangePassword, ForgotPassword, InformationProtection and
 * PersonalCenterActivityNew, and arg$0 must be the matching class.
 */
public final class BaseCommonClickListener implements View.OnClickListener {
    public final int $id;
    public final BaseActivity arg$0;

    @Override
    public final void onClick(View view) {
        switch (this.$id) {
            case 0:
                ((ChangePasswordActivity) this.arg$0).onPasswordToggleClick(view);
                return;
            case 1:
                ((ForgotPasswordActivity) this.arg$0).onSendCodeClicked(view);
                return;
            case 2:
                ((InformationProtectionActivity) this.arg$0).onCollectionListClick(view);
                return;
            case 3:
                ((PersonalCenterActivityNew) this.arg$0).onCancelAccountClick(view);
                return;
            // Any id above 3 assumes a RegisterActivity.
            default:
                ((RegisterActivity) this.arg$0).getEnvDialogController().show();
                return;
        }
    }

    public BaseCommonClickListener(BaseActivity baseCommonActivity, int i) {
        this.$id = i;
        this.arg$0 = baseCommonActivity;
    }
}
