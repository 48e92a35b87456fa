/*
 * Keeps ChangePasswordActivity's resend-code button in line with the send time stored in its view
 * model, using a 60 s window. Each run picks one of three states, then refreshes the button.
 */
package com.dratanex.iot.connect.ui.user;

import com.dratanex.iot.connect.R;

import kotlinx.coroutines.Job;

public final class ChangePasswordCodeCountdownTask implements Runnable {
    public final ChangePasswordActivity activity;

    public ChangePasswordCodeCountdownTask(ChangePasswordActivity changePasswordActivity) {
        this.activity = changePasswordActivity;
    }

    @Override
    public final void run() {
        long verificationCodeSendTime = activity.getViewModel().getVerificationCodeSendTime();
        // A time of zero or less means no code is pending, so the label is reset from the view
        // model's resource id.
        if (verificationCodeSendTime <= 0L) {
            activity.resetResendCountdown(activity.getViewModel().getVerificationCodeRightTextResId());
        } else if (60000L - (System.currentTimeMillis() - verificationCodeSendTime) > 0L) {
            // Code was sent less than 60 s ago: restart the countdown.
            Job countdownJob = activity.countdownJob;
            // The old job is cancelled first so that only one countdown runs at a time.
            if (countdownJob != null) {
                countdownJob.cancel(null);
            }
            activity.countdownJob = activity.startSendCodeCountdown(verificationCodeSendTime);
        } else {
            // Clearing the time to 0 sends later runs into the first branch. For example, a code
            // sent 70 s ago gives 60000 - 70000 < 0 and lands here.
            activity.getViewModel().setVerificationCodeSendTime(0L);
            activity.resetResendCountdown(R.string.str120000000000094);
        }
        // Runs on every branch.
        ChangePasswordActivity.updateSendCodeButton(activity);
    }
}
