package com.dratanex.iot.connect.ui.user;

import com.dratanex.iot.connect.ui.dialog.EnvDialogController;
import com.dratanex.iot.connect.viewModel.EnvViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.Lazy;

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
                        (EnvViewModel) ((Lazy) loginActivity.envViewModel$delegate).getValue(),
                        new LoginActivity$mEnvDialogController$2$1(loginActivity));
            // Every id except 0 ends up here.
            default:
                return LoginActivity$showAgreementDialog$1.showAgreementDialog_delegate$lambda$5(loginActivity);
        }
    }
}
