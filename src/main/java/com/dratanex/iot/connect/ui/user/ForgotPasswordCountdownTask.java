/*
 * Restores the forgot-password screen's send-code state from its view model, taking one of three
 * paths. With no send time it re-applies the stored label, within 60 seconds of a send it restarts
 * the countdown job, and after that it clears the send time and resets the label. Both paths that
 * do not count down end with showVerificationCodeTip.
 */
package com.dratanex.iot.connect.ui.user;

import com.dratanex.iot.connect.R;

import kotlinx.coroutines.Job;

public final class ForgotPasswordCountdownTask implements Runnable {

    public final ForgotPasswordActivity activity;

    public ForgotPasswordCountdownTask(ForgotPasswordActivity forgotPasswordActivity) {
        this.activity = forgotPasswordActivity;
    }

    @Override
    public final void run() {
        long verificationCodeSendTime = activity.getViewModel().getVerificationCodeSendTime();
        // Zero, which the expired branch writes, and any negative value both take this path.
        if (verificationCodeSendTime <= 0) {
            int verificationCodeRightTextResId = activity.getViewModel().getVerificationCodeRightTextResId();
            // The stored resource id is written back unchanged and also shown as the code input's
            // right text.
            activity.getViewModel().setVerificationCodeRightTextResId(verificationCodeRightTextResId);
            activity.getSubBinding().getInputCode().setRightText(activity.getString(verificationCodeRightTextResId));
            activity.showVerificationCodeTip();
            return;
        }
        // Time left of the 60 s window since the last code was sent
        long remainingMs = 60000 - (System.currentTimeMillis() - verificationCodeSendTime);
        // For example, a code sent at t with the clock now at t+45000 leaves 15000, so the
        // countdown restarts; at t+60000 the result is 0 and the else branch resets.
        if (remainingMs > 0) {
            // Any earlier job is cancelled before the field is replaced, so only the new
            // job stays referenced.
            Job job = activity.countdownJob;
            if (job != null) {
                job.cancel(null);
            }
            // startSendCodeCountdown receives the original send time, not remainingMs.
            activity.countdownJob = activity.startSendCodeCountdown(verificationCodeSendTime);
        } else {
            activity.getViewModel().setVerificationCodeSendTime(0L);
            activity.getViewModel().setVerificationCodeRightTextResId(R.string.str120000000000094);
            activity.getSubBinding().getInputCode().setRightText(activity.getString(R.string.str120000000000094));
            activity.showVerificationCodeTip();
        }
    }
}
