/*
 * Brings the login screen's send-code label back in line with the view model's send time. With no
 * send time it shows the stored label, a send within the last 60 seconds restarts the countdown
 * job, and an older send clears the time and resets the label.
 */
package com.dratanex.iot.connect.ui.user;

import com.dratanex.iot.connect.R;

import kotlinx.coroutines.Job;

public final class LoginCountdownTask implements Runnable {

    public final LoginActivity activity;

    public LoginCountdownTask(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void run() {
        long verificationCodeSendTime = activity.getViewModel().getVerificationCodeSendTime();
        if (verificationCodeSendTime <= 0) {
            // Unlike the expired path, this branch leaves the view model unchanged.
            activity.updateVerificationCodeRightText(activity.getViewModel().getVerificationCodeRightTextResId());
            return;
        }
        // Time left of the 60 s window since the last code was sent
        long remainingMs = 60000 - (System.currentTimeMillis() - verificationCodeSendTime);
        // For example, 20000 ms after a send remainingMs is 40000 and the countdown restarts;
        // 60000 ms or more after a send gives 0 or less.
        if (remainingMs > 0) {
            // Any earlier job is cancelled before this field is replaced.
            Job job = activity.countdownJob;
            if (job != null) {
                job.cancel(null);
            }
            activity.countdownJob = activity.startSendCodeCountdown(verificationCodeSendTime);
        } else {
            activity.getViewModel().setVerificationCodeSendTime(0L);
            activity.updateVerificationCodeRightText(R.string.str120000000000094);
        }
    }
}
