package com.dratanex.iot.connect.ui.user;

import com.dratanex.uikit.widget.UTermsView;

public final class RegisterTermsListener implements UTermsView.TermsCheckedListener {

    public final RegisterActivity activity;

    public RegisterTermsListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public final void onCheckedChanged(UTermsView termsView, boolean checked) {
        activity.getViewModel().setAgree(checked);
        // Checking stores agree and calls setDratanexInformation; unchecking only stores false and
        // undoes nothing else.
        if (checked) {
            activity.getViewModel().setDratanexInformation();
        }
    }
}
