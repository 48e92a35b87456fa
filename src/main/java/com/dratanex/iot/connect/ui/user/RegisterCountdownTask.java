/*
 * Restores the register screen's send-code text from its view model. With no send time it
 * re-applies the stored label, a send within 60 seconds restarts the countdown job, and an older
 * send clears the time and resets the label. Both paths without a countdown finish with
 * showVerificationCodeTip.
 */
package com.dratanex.iot.connect.ui.user;

import com.dratanex.iot.connect.R;

import kotlinx.coroutines.Job;

public final class RegisterCountdownTask implements Runnable {

    public final RegisterActivity activity;

    public RegisterCountdownTask(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public final void run() {
        long verificationCodeSendTime = activity.getViewModel().getVerificationCodeSendTime();
        if (verificationCodeSendTime <= 0) {
            // Zero or a negative send time means the label is simply re-applied, with the stored
            // id written back unchanged.
            int verificationCodeRightTextResId = activity.getViewModel().getVerificationCodeRightTextResId();
            activity.getViewModel().setVerificationCodeRightTextResId(verificationCodeRightTextResId);
            activity.binding.getSendCodeText().setText(activity.getString(verificationCodeRightTextResId));
            activity.showVerificationCodeTip();
            return;
        }
        // Time left of the 60 s window since the last code was sent
        long remainingMs = 60000 - (System.currentTimeMillis() - verificationCodeSendTime);
        if (remainingMs > 0) {
            // Any earlier job is cancelled before this field is overwritten with the new
            // one.
            Job job = activity.countdownJob;
            if (job != null) {
                job.cancel(null);
            }
            // The countdown starts from the original send time, not from remainingMs.
            activity.countdownJob = activity.startSendCodeCountdown(verificationCodeSendTime);
        } else {
            activity.getViewModel().setVerificationCodeSendTime(0L);
            activity.getViewModel().setVerificationCodeRightTextResId(R.string.str120000000000094);
            activity.binding.getSendCodeText().setText(activity.getString(R.string.str120000000000094));
            activity.showVerificationCodeTip();
        }
    }
}
