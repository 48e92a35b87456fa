package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.commonui.utils.Permission;
import com.dratanex.iot.connect.base.BaseActivity;

/**
 * Click handler shared by four activities. The id chosen at construction selects the handler, and
 * the activity must match the class that case casts to or it throws ClassCastException.
 */
public final class ActivityNavClickListener implements View.OnClickListener {
    public final int id;
    public final BaseActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ((CancelWithdrawActivity) this.activity).onBackClick();
                return;
            case 1:
                ((InformationProtectionActivity) this.activity).onSharingListClick(view);
                return;
            case 2:
                ((LoginActivity) this.activity).getEnvDialogController().show();
                return;
            // Ids 3 and above all route here and expect a PermissionActivity.
            default:
                ((PermissionActivity) this.activity).onPermissionClick(Permission.Bluetooth);
                return;
        }
    }

    public ActivityNavClickListener(BaseActivity baseActivity, int id) {
        this.id = id;
        this.activity = baseActivity;
    }
}
