package com.dratanex.iot.connect.ui.user;

import com.dratanex.uikit.widget.UTermsView;

public final class RegisterTermsListener implements UTermsView.TermsCheckedListener {

    public final RegisterActivity activity;

    public RegisterTermsListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public final void onCheckedChanged(UTermsView uTermsView, boolean z) {
        RegisterActivity activity = this.activity;
        activity.getViewModel().setAgree(z);
        // Checking stores agree and calls setDratanexInformation; unchecking only stores false and
        // undoes nothing else.
        if (z) {
            activity.getViewModel().setDratanexInformation();
        }
    }
}
