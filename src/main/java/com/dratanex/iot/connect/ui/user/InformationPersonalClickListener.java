package com.dratanex.iot.connect.ui.user;

import android.view.View;

public final class InformationPersonalClickListener implements View.OnClickListener {

    public final int kind;

    public InformationPersonalClickListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 goes to onSystemPermissionClick; every other value is the personal center's
        // demo row, whose click does nothing.
        switch (this.kind) {
            case 0:
                InformationProtectionActivity.onSystemPermissionClick(view);
                break;
            default:
                // The personal center's hidden demo row: its click does nothing.
                break;
        }
    }
}
