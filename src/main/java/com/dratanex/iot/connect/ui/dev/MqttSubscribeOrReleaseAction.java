package com.dratanex.iot.connect.ui.dev;

import java.util.ArrayList;

import kotlin.Result;
import kotlin.Unit;

import kotlinx.coroutines.e1_2;

import functions.NoArgFunction;

import androidx.lifecycle.LifecycleOwnerKt;

import com.flyjingfish.android_aop_annotation.utils.CutProviderHolder;
import com.dratanex.common.ext.CoroutineExtKt;

/**
 * Id 0 subscribes to the topic in the lifecycle scope; any other id tears the session down.
 */
public final class MqttSubscribeOrReleaseAction implements NoArgFunction {
    public final int $id;
    public final MQTTTestActivity activity;

    public MqttSubscribeOrReleaseAction(MQTTTestActivity mQTTTestActivity, int id) {
        this.$id = id;
        this.activity = mQTTTestActivity;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        switch (this.$id) {
            case 0:
                MQTTTestActivity activity = this.activity;
                CutProviderHolder cutProviderHolder = MQTTTestActivity.aspectCache;
                CoroutineExtKt.launchCoroutine(LifecycleOwnerKt.getLifecycleScope(activity), null, null, new MQTTTestActivity$subscribeTopic$1(activity, null), 3);
                return Unit.INSTANCE;
            default:
                MQTTTestActivity activity2 = this.activity;
                ArrayList pendingJobs = activity2.pendingJobs;
                // The session is released before the uninstall is tried, whatever the uninstall
                // returns.
                activity2.releaseSession();
                // Uninstall the adapter, log the outcome, then cancel all pending jobs.
                Object result = activity2.appManager.uninstallAdapter_IoAF18A("dratanex");
                // A Kotlin Result: a null exception means success. A failure is logged rather than
                // thrown.
                Throwable error = Result.exceptionOrNull_impl(result);
                if (error == null) {
                    Unit unit = (Unit) result;
                    activity2.appendLog("release success");
                } else {
                    activity2.appendLog("release failed: " + error.getMessage());
                }
                // The pending jobs are handled on both the success and the failure path.
                for (e1_2 job : (ArrayList<e1_2>) pendingJobs) {
                    job.a(null);
                }
                // Emptied so a second release does not walk the same jobs again.
                pendingJobs.clear();
                return Unit.INSTANCE;
        }
    }
}
