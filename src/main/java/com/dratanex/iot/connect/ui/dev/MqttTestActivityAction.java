package com.dratanex.iot.connect.ui.dev;

import androidx.lifecycle.LifecycleOwnerKt;

import com.flyjingfish.android_aop_annotation.utils.CutProviderHolder;
import com.dratanex.common.ext.CoroutineExtKt;

import functions.NoArgFunction;

import kotlin.Unit;

/**
 * Zero-argument action bound to one MQTTTestActivity. Id 0 starts the callService coroutine; any
 * other id only logs a disabled notice.
 */
public final class MqttTestActivityAction implements NoArgFunction {
    public final int $id;
    public final MQTTTestActivity activity;

    public MqttTestActivityAction(MQTTTestActivity mQTTTestActivity, int id) {
        this.$id = id;
        this.activity = mQTTTestActivity;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        switch (this.$id) {
            case 0:
                MQTTTestActivity activity = this.activity;
                CutProviderHolder cutProviderHolder = MQTTTestActivity.aspectCache;
                // Runs in the activity's lifecycle scope, so the work is cancelled if the activity
                // is destroyed.
                CoroutineExtKt.launchCoroutine(LifecycleOwnerKt.getLifecycleScope(activity), null, null, new MQTTTestActivity$callService$1(activity, null), 3);
                return Unit.INSTANCE;
            default:
                MQTTTestActivity activity2 = this.activity;
                CutProviderHolder cutProviderHolder2 = MQTTTestActivity.aspectCache;
                activity2.appendLog("功能已禁用");
                return Unit.INSTANCE;
        }
    }
}
