package com.dratanex.iot.connect.ui.user;

import android.view.View;

import com.dratanex.commonui.utils.Permission;
import com.dratanex.iot.connect.base.BaseActivity;

/**
 * Click handler shared by four activities. The id chosen at construction selects the handler, and
 * arg$0 must match the class that case casts to or it throws ClassCastException.
 */
public final class ActivityNavClickListener implements View.OnClickListener {
    public final int $id;
    public final BaseActivity arg$0;

    @Override
    public final void onClick(View view) {
        switch (this.$id) {
            case 0:
                ((CancelWithdrawActivity) this.arg$0).onBackClick();
                return;
            case 1:
                ((InformationProtectionActivity) this.arg$0).onSharingListClick(view);
                return;
            case 2:
                ((LoginActivity) this.arg$0).getEnvDialogController().show();
                return;
            // Ids 3 and above all route here and expect a PermissionActivity.
            default:
                ((PermissionActivity) this.arg$0).onPermissionClick(Permission.Bluetooth);
                return;
        }
    }

    public ActivityNavClickListener(BaseActivity baseActivity, int i) {
        this.$id = i;
        this.arg$0 = baseActivity;
    }
}
