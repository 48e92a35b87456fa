package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.commonui.utils.Permission;
import com.dratanex.iot.connect.base.BaseActivity;

/**
 * Click handler shared by five activities. The id fixed at construction picks the handler, and
 * the activity must be the class that case casts to or the cast throws.
 */
public final class ActivityRouteClickListener implements View.OnClickListener {
    public final int id;
    public final BaseActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ((ConnectUsActivity) this.activity).onWebsiteClick(view);
                return;
            case 1:
                ((ForgotPasswordActivity) this.activity).onResetClicked(view);
                return;
            case 2:
                ((LoginActivity) this.activity).onRegisterClick(view);
                return;
            case 3:
                ((PermissionActivity) this.activity).onPermissionClick(Permission.CAMERA);
                return;
            // Any id above 3 expects a PersonalCenterActivityNew here.
            default:
                ((PersonalCenterActivityNew) this.activity).onChangePasswordClick(view);
                return;
        }
    }

    public ActivityRouteClickListener(BaseActivity baseActivity, int id) {
        this.id = id;
        this.activity = baseActivity;
    }
}
