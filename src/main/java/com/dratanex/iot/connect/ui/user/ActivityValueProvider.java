/*
 * Returns one of four values as a Kotlin Function0, with the id fixed at construction choosing the
 * case. The activity must be the class that case casts to, or a ClassCastException is thrown.
 */
package com.dratanex.iot.connect.ui.user;

import com.dratanex.iot.connect.base.BaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ActivityValueProvider implements Function0 {
    public final int $id;
    public final BaseActivity arg$0;

    public ActivityValueProvider(BaseActivity baseActivity, int i) {
        this.$id = i;
        this.arg$0 = baseActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.$id;
        BaseActivity baseActivity = this.arg$0;
        switch (i) {
            case 0:
                // Id 0 returns whatever the static LoginActivity helper builds from the activity.
                return LoginActivity$showAgreementDialog$1.showAgreementDialog_delegate$lambda$4((LoginActivity) baseActivity);
            case 1:
                return ((AccountMergeWebActivity) baseActivity).pageUrl;
            case 2:
                {
                    FeedbackWebViewActivity feedbackWebViewActivity = (FeedbackWebViewActivity) baseActivity;
                    // Each call creates a new AndroidBridge bound to this activity instance.
                    return feedbackWebViewActivity.new AndroidBridge();
                }
            // Any id other than 0 to 2 reloads the page and returns Unit, since a Function0 must
            // return a value.
            default:
                {
                    UserWebViewActivity userWebViewActivity = (UserWebViewActivity) baseActivity;
                    userWebViewActivity.reloadPage();
                    return Unit.INSTANCE;
                }
        }
    }
}
