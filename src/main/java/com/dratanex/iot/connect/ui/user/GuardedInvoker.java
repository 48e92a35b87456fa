/*
 * Function0 for FeedbackWebViewActivity: id 0 runs handleClose and returns Unit, and any other id
 * returns the activity's extras field.
 */
package com.dratanex.iot.connect.ui.user;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class GuardedInvoker implements Function0 {
    public final int $id;
    public final FeedbackWebViewActivity arg$0;

    @Override
    public final Object invoke() {
        int i = this.$id;
        FeedbackWebViewActivity feedbackWebViewActivity = this.arg$0;
        switch (i) {
            case 0:
                feedbackWebViewActivity.handleClose();
                return Unit.INSTANCE;
            // This path has no side effect. It only reads the field at the moment of the call.
            default:
                return feedbackWebViewActivity.extras;
        }
    }

    public GuardedInvoker(FeedbackWebViewActivity feedbackWebViewActivity, int i) {
        this.$id = i;
        this.arg$0 = feedbackWebViewActivity;
    }
}
