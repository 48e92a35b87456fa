/*
 * Function0 that builds one of two LoginActivity objects, chosen by the construction id.
 */
package com.dratanex.iot.connect.ui.user;

import com.dratanex.iot.connect.ui.dialog.EnvDialogController;

import kotlin.jvm.functions.Function0;

public final class LoginLazyProvider implements Function0 {
    public final int id;
    public final LoginActivity activity;

    public LoginLazyProvider(LoginActivity loginActivity, int id) {
        this.id = id;
        this.activity = loginActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // The method reference lets the controller call useLocalCountryName on this
                // activity later.
                return new EnvDialogController(activity,
                        activity.getEnvViewModel(),
                        activity::useLocalCountryName);
            // Any id other than 0 returns the result of createAgreementDialog.
            default:
                return activity.createAgreementDialog();
        }
    }
}
