/*
 * Mirrors the terms checkbox state into LoginActivity's view model.
 */
package com.dratanex.iot.connect.ui.user;

import com.dratanex.uikit.widget.UTermsView;

public final class LoginTermsCheckedListener implements UTermsView.TermsCheckedListener {
    public final LoginActivity activity;

    public LoginTermsCheckedListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onCheckedChanged(UTermsView termsView, boolean checked) {
        activity.getViewModel().setAgree(checked);
        // The second view-model call runs only when the box becomes checked. Unchecking only
        // clears the agree flag.
        if (checked) {
            activity.getViewModel().setDratanexInformation();
        }
    }
}
