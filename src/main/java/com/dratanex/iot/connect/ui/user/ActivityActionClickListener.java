package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.commonui.utils.Permission;
import com.dratanex.iot.connect.base.BaseActivity;

/**
 * Click handler shared by four activities. The id fixed at construction selects the handler, and
 * arg$0 must be the class that case casts to or a ClassCastException follows.
 */
public final class ActivityActionClickListener implements View.OnClickListener {
    public final int $id;
    public final BaseActivity arg$0;

    @Override
    public final void onClick(View view) {
        switch (this.$id) {
            case 0:
                ((ChangePasswordActivity) this.arg$0).onSendCodeClick(view);
                return;
            case 1:
                ((InformationProtectionActivity) this.arg$0).onUserAgreementClick(view);
                return;
            case 2:
                ((LoginActivity) this.arg$0).onForgotPasswordClick(view);
                return;
            // Ids 3 and above all land here and expect a PermissionActivity.
            default:
                ((PermissionActivity) this.arg$0).onPermissionClick(Permission.Location);
                return;
        }
    }

    public ActivityActionClickListener(BaseActivity baseActivity, int i) {
        this.$id = i;
        this.arg$0 = baseActivity;
    }
}
