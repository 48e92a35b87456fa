package com.dratanex.iot.connect.ui.user;

import com.dratanex.uikit.dialog.DialogSlotBase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One-argument callback for the login activity. Id 0 expects a DialogSlotBase argument; any other
 * id ignores it.
 */
public final class LoginResultHandler implements Function1 {
    public final int $id;
    public final LoginActivity arg$0;

    @Override
    public final Object invoke(Object obj) {
        int i = this.$id;
        LoginActivity loginActivity = this.arg$0;
        switch (i) {
            case 0:
                loginActivity.onAgreementDialog((DialogSlotBase) obj);
                return Unit.INSTANCE;
            default:
                // Only refreshes the login button, and always returns Unit.
                loginActivity.updateLoginButtonState();
                return Unit.INSTANCE;
        }
    }

    public LoginResultHandler(LoginActivity loginActivity, int i) {
        this.$id = i;
        this.arg$0 = loginActivity;
    }
}
