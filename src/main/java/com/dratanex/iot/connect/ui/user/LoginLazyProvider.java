package com.dratanex.iot.connect.ui.user;

import com.dratanex.iot.connect.ui.dialog.EnvDialogController;

import kotlin.jvm.functions.Function0;

/**
 * Lazily builds one of two login activity values, chosen by the id fixed at construction: 0 builds
 * the environment dialog controller and any other id the agreement dialog value.
 */
public final class LoginLazyProvider implements Function0 {
    public final int $id;
    public final LoginActivity arg$0;

    public LoginLazyProvider(LoginActivity loginActivity, int i) {
        this.$id = i;
        this.arg$0 = loginActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.$id;
        LoginActivity loginActivity = this.arg$0;
        switch (i) {
            case 0:
                return new EnvDialogController(loginActivity,
                        loginActivity.getEnvViewModel(),
                        loginActivity::useLocalCountryName);
            // Every id except 0 ends up here.
            default:
                return loginActivity.createAgreementDialog();
        }
    }
}
