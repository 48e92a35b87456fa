package com.dratanex.iot.connect.ui.user;

import com.dratanex.uikit.widget.UTermsView;

/**
 * Copies the terms checkbox state into the login view model.
 */
public final class LoginTermsCheckedListener implements UTermsView.TermsCheckedListener {
    public final LoginActivity arg$0;

    public LoginTermsCheckedListener(LoginActivity loginActivity) {
        this.arg$0 = loginActivity;
    }

    @Override
    public final void onCheckedChanged(UTermsView uTermsView, boolean z) {
        LoginActivity loginActivity = this.arg$0;
        loginActivity.getViewModel().setAgree(z);
        // Information is set only when the box becomes checked; unchecking only clears agreement.
        if (z) {
            loginActivity.getViewModel().setDratanexInformation();
        }
    }
}
