/*
 * Two actions for the MQTT test activity, chosen by id. Id 0 launches a topic subscription
 * coroutine in the activity's lifecycle scope. Any other id tears down the session. It releases
 * the session, uninstalls the adapter, logs the outcome, and then cancels and empties the
 * activity's list of pending jobs.
 */
package com.dratanex.iot.connect.ui.dev;

import java.util.ArrayList;

import kotlin.Result;
import kotlin.Unit;

import kotlinx.coroutines.Job;
import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function0;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import com.dratanex.common.ext.CoroutineExtKt;

public final class MqttSubscribeOrReleaseAction implements Function0 {
    public final int id;
    public final MQTTTestActivity activity;

    public MqttSubscribeOrReleaseAction(MQTTTestActivity mQTTTestActivity, int id) {
        this.id = id;
        this.activity = mQTTTestActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.id) {
            case 0:
                CoroutineExtKt.launchCoroutine(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SubscribeTopicKt.subscribeTopic(activity, continuation));
                return Unit.INSTANCE;
            default:
                // The list comes from the activity, so clearing it below also empties the list the
                // activity holds for later calls.
                ArrayList pendingJobs = activity.getPendingJobs();
                activity.releaseSession();
                // Uninstall the adapter, log the outcome, then cancel all pending jobs.
                // A null exception means success. A failure is logged rather than thrown.
                Throwable error = activity.uninstallAdapter("dratanex");
                if (error == null) {
                    activity.appendLog("release success");
                } else {
                    activity.appendLog("release failed: " + error.getMessage());
                }
                // Each job is cancelled with no cause. A failed uninstall still reaches this loop,
                // because the error is only logged.
                for (Job job : (ArrayList<Job>) pendingJobs) {
                    job.cancel((CancellationException) null);
                }
                // Emptying the list stops a later release from cancelling the same jobs again.
                pendingJobs.clear();
                return Unit.INSTANCE;
        }
    }
}
