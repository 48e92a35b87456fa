/*
 * Function1 callback into LoginActivity. Id 0 passes its argument on to onAgreementDialog, and
 * other ids refresh the login button state.
 */
package com.dratanex.iot.connect.ui.user;

import com.dratanex.uikit.dialog.DialogSlotBase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoginResultHandler implements Function1 {
    public final int id;
    public final LoginActivity activity;

    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            case 0:
                // With id 0 the argument must be a DialogSlotBase, or the cast throws.
                activity.onAgreementDialog((DialogSlotBase) obj);
                return Unit.INSTANCE;
            // The argument is ignored here.
            default:
                activity.updateLoginButtonState();
                return Unit.INSTANCE;
        }
    }

    public LoginResultHandler(LoginActivity loginActivity, int id) {
        this.id = id;
        this.activity = loginActivity;
    }
}
