package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.commonui.utils.Permission;
import com.dratanex.iot.connect.base.BaseActivity;

/**
 * Click handler shared by five activities. The id fixed at construction picks the handler, and
 * arg$0 must be the class that case casts to or the cast throws.
 */
public final class ActivityRouteClickListener implements View.OnClickListener {
    public final int $id;
    public final BaseActivity arg$0;

    @Override
    public final void onClick(View view) {
        switch (this.$id) {
            case 0:
                ((ConnectUsActivity) this.arg$0).onWebsiteClick(view);
                return;
            case 1:
                ((ForgotPasswordActivity) this.arg$0).onResetClicked(view);
                return;
            case 2:
                ((LoginActivity) this.arg$0).onRegisterClick(view);
                return;
            case 3:
                ((PermissionActivity) this.arg$0).onPermissionClick(Permission.CAMERA);
                return;
            // Any id above 3 expects a PersonalCenterActivityNew here.
            default:
                ((PersonalCenterActivityNew) this.arg$0).onChangePasswordClick(view);
                return;
        }
    }

    public ActivityRouteClickListener(BaseActivity baseActivity, int i) {
        this.$id = i;
        this.arg$0 = baseActivity;
    }
}
