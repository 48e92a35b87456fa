package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.iot.connect.base.BaseCommonActivity;

/**
 * Click handler over BaseCommonActivity subclasses. Ids 0 to 3 map to ChangePassword,
 * ForgotPassword, InformationProtection and PersonalCenterActivityNew, and arg$0 must be the
 * matching class.
 */
public final class BaseCommonClickListener implements View.OnClickListener {
    public final int $id;
    public final BaseCommonActivity arg$0;

    @Override
    public final void onClick(View view) {
        switch (this.$id) {
            case 0:
                ChangePasswordActivity.initView$lambda$3$lambda$2((ChangePasswordActivity) this.arg$0, view);
                return;
            case 1:
                ForgotPasswordActivity.setupSendCodeButton$lambda$6((ForgotPasswordActivity) this.arg$0, view);
                return;
            case 2:
                InformationProtectionActivity.initView$lambda$1((InformationProtectionActivity) this.arg$0, view);
                return;
            case 3:
                PersonalCenterActivityNew.initView$lambda$10((PersonalCenterActivityNew) this.arg$0, view);
                return;
            // Any id above 3 assumes a RegisterActivity.
            default:
                RegisterActivity.lambda$8((RegisterActivity) this.arg$0, view);
                return;
        }
    }

    public BaseCommonClickListener(BaseCommonActivity baseCommonActivity, int i) {
        this.$id = i;
        this.arg$0 = baseCommonActivity;
    }
}
